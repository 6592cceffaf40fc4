/*
 * Reads a file on disk as a zip archive and turns its entries into parser sources. The constructor
 * classifies the file by its name suffix and records whether it exists. spawnSources then scans
 * the archive twice: it first adds the EnvironmentSource entries to the Marshaller, waiting on
 * parsing after each one, and then adds the other top-level entries. Read failures are not thrown
 * but are appended to this connection's value as messages.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.StatusManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.ZipEntrySourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("deprecation")
public class ZipFileConnectionDataImpl extends ConnectionDataImpl {

	private final File file;
	public static final String ZIP_SUFFIX = ".zip";
	public static final String HEALTH_CENTER_EXPORT_SUFFIX = ".hcd";
	private final ConnectionType connectionType;
	private static final Logger TRACE = LogFactory.getTrace(ZipFileConnectionDataImpl.class);

	public ZipFileConnectionDataImpl(File file) {
		super(file.getName());
		this.file = file;
		// Suffixes are matched case-sensitively on the name only, so "data.ZIP" falls through to
		// FILE.
		if (file.getName().endsWith(HEALTH_CENTER_EXPORT_SUFFIX)) {
			connectionType = ConnectionType.HEALTH_CENTER_RAW_EXPORT;
		} else if (file.getName().endsWith(ZIP_SUFFIX)) {
			connectionType = ConnectionType.ZIP_FILE;
		} else {
			connectionType = ConnectionType.FILE;
		}
		// A missing file leaves isConnectionAlive unchanged, clears the value and adds a single
		// not-found message.
		if (file.exists()) {
			isConnectionAlive = true;
			setStatus(Status.HEALTHY);
		} else {
			setStatus(Status.PROBLEM);
			clearValue();
			addValue(MessageFormat.format(Messages.getString("FileConnectionDataImpl.file.does.not.exist"), new Object[] { file.getName() }));
		}
	}

	@Override
	public boolean spawnSources(Marshaller marshaller) {

		ZipInputStream zis = null;

		boolean sourceAdded = false;

		try {
			zis = new ZipInputStream(new FileInputStream(file));
			ZipEntry zipEntry = zis.getNextEntry();
			
			// An archive with no readable first entry only gets a message. The key depends on
			// whether the type is ZIP_FILE, so FILE and HEALTH_CENTER_RAW_EXPORT share the Health
			// Center wording.
			if(zipEntry == null){
				String zipEntryNullMessageKey;
				if(getConnectionType() == ConnectionType.ZIP_FILE){
					zipEntryNullMessageKey = "ZipFileConnectionDataImpl.not.valid.zip.file";
				}else{
					zipEntryNullMessageKey= "ZipFileConnectionDataImpl.not.valid.healthcenter.file";
				}
				addValue(MessageFormat.format(Messages.getString(zipEntryNullMessageKey), new Object[] { file }));
			}
			
			// Both inner loops end with zipEntry null, so this body runs at most once and acts as
			// a guard for a non-empty archive.
			while (zipEntry != null) {

				//Environment sources are loaded and parsed before anything else.

				while (zipEntry != null) {
					String zipEntryName = zipEntry.getName();
					if (zipEntryName.startsWith("EnvironmentSource")) {
						marshaller.addSource(new ZipEntrySourceImpl(zipEntry, file, this));
						// The scan waits here after each environment entry before reading the next
						// one.
						marshaller.blockUntilParsingCompleted(0);
						sourceAdded = true;
					}
					zis.closeEntry();
					zipEntry = zis.getNextEntry();
				}
				zis.close();

				// ZipInputStream only reads forward, so the archive is reopened to scan it again
				// from the first entry.
				zis = new ZipInputStream(new FileInputStream(file));
				zipEntry = zis.getNextEntry();

				//load all other top-level sources in zip
				while (zipEntry != null) {
					String zipEntryName = zipEntry.getName();
					// Names containing either path separator are skipped: "GCSource" is added, but
					// "logs/GCSource" is not.
					if(!zipEntryName.startsWith("EnvironmentSource") && !zipEntryName.contains("/") && !zipEntryName.contains("\\")) {
						marshaller.addSource(new ZipEntrySourceImpl(zipEntry, file, this));
						sourceAdded = true;
					}

					zis.closeEntry();
					zipEntry = zis.getNextEntry();
				}
			}
		} catch (IOException e) {
			addValue(MessageFormat.format(Messages.getString("ZipFileConnectionDataImpl.ioexception"), new Object[] { file, e.toString() }));
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					String errorMessage = MessageFormat.format(Messages.getString("ZipFileConnectionDataImpl.ioexception"),
							new Object[] { file, e.toString() });
					TRACE.warning(errorMessage);
				}
			}
		}
		// The status line is set even when nothing was added or reading failed.
		StatusManager.setSources(MessageFormat.format(Messages.getString("SourceAddingJob.imported.from.file"), file.getName()));
		return sourceAdded;
	}

	@Override
	public ConnectionType getConnectionType() {
		return connectionType;
	}
}
