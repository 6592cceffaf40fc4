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

public class ZipFileConnectionDataImpl extends ConnectionDataImpl {
	private final ConnectionType connectionType;
	private final File file;
	public static final String ZIP_SUFFIX = ".zip"; //$NON-NLS-1$
	public static final String HEALTH_CENTER_EXPORT_SUFFIX = ".hcd"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(ZipFileConnectionDataImpl.class);

	public ZipFileConnectionDataImpl(File file) {
		super(file.getName());
		this.file = file;
		// The suffix alone decides the type; .hcd is checked before .zip and anything else is
		// treated as FILE.
		if(file.getName().endsWith(HEALTH_CENTER_EXPORT_SUFFIX)){
			connectionType  = ConnectionType.HEALTH_CENTER_RAW_EXPORT;
		} else if(file.getName().endsWith(ZIP_SUFFIX)){
			connectionType  = ConnectionType.ZIP_FILE;
		} else {
			connectionType  = ConnectionType.FILE;
		}
		if (file.exists()) {
			isConnectionAlive = true;
			setStatus(Status.HEALTHY);
		} else {
			setStatus(Status.PROBLEM);
			clearValue();
			addValue(MessageFormat.format(Messages.getString("FileConnectionDataImpl.file.does.not.exist"), file.getName())); //$NON-NLS-1$
		}
	}

	@Override
	public boolean spawnSources(Marshaller marshaller) {

		// Creates one source for each file in the zip (apart from the 
		// EnvironmentSource, which needs to be handled first)
		ZipInputStream zis = null;
		boolean connected = false;
		try {
			zis = new ZipInputStream(new FileInputStream(file));

			ZipEntry zipentry = zis.getNextEntry();
			// A stream with no first entry, such as an empty or non-zip file, is reported as
			// invalid instead of raising an error.
			if (zipentry != null) {
				// Both inner loops run to the end of the stream, so this outer loop runs only
				// once.
				while (zipentry != null) {
					/// Go through all the entries to get the environment file first
					while (zipentry != null) {
						String rawDataSourceFile = zipentry.getName();
						if (rawDataSourceFile.startsWith("environment") || rawDataSourceFile.startsWith("EnvironmentSource")) { //$NON-NLS-1$ //$NON-NLS-2$
							ZipEntrySourceImpl fSI = new ZipEntrySourceImpl(zipentry, file, this);
							marshaller.addSource(fSI);
	
							// Waits for parsing to finish so environment data is in place before
							// other sources depend on it.
							marshaller.blockUntilParsingCompleted(0);
							connected = true;
						}
						zis.closeEntry();
						zipentry = zis.getNextEntry();
					}
					
					// Then get all the other entries / input streams
					zis.close();
					zis = new ZipInputStream(new FileInputStream(file));

					zipentry = zis.getNextEntry();
					while (zipentry != null) {
						String rawDataSourceFile = zipentry.getName();
						TRACE.info("Found zip file entry " + rawDataSourceFile); //$NON-NLS-1$
						// We have already handled the environment file for the system info section
						// But we should not handle it again, or any file that is in a sub-dir
						// this will include an inflated zip/hcd file.
						if (!rawDataSourceFile.startsWith("EnvironmentSource") //$NON-NLS-1$
								&& !rawDataSourceFile.startsWith("environment") //$NON-NLS-1$
								&& !rawDataSourceFile.contains("/") //$NON-NLS-1$
								&& !rawDataSourceFile.contains("\\")) { //$NON-NLS-1$
							ZipEntrySourceImpl fSI = new ZipEntrySourceImpl(zipentry, file, this);
							marshaller.addSource(fSI);
							connected = true;
						}
						zis.closeEntry();

						zipentry = zis.getNextEntry();

					}
				}
			} else {
				String warningTemplate; 
				// Any type other than ZIP_FILE, including plain FILE, gets the Health Center file
				// warning.
				if(getConnectionType() == ConnectionType.ZIP_FILE){
					warningTemplate = Messages.getString("ZipFileConnectionDataImpl.not.valid.zip.file"); //$NON-NLS-1$
				} else {
					warningTemplate = Messages.getString("ZipFileConnectionDataImpl.not.valid.healthcenter.file"); //$NON-NLS-1$
				}
				String warning = MessageFormat.format(warningTemplate, file);
				addValue(warning);
			}
		} catch (IOException e) {
			String warningTemplate = Messages.getString("ZipFileConnectionDataImpl.ioexception"); //$NON-NLS-1$
			String warning = MessageFormat.format(warningTemplate, file, e.toString());
			addValue(warning);
		} finally {
			// Close the zipstream before we return
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					String warningTemplate = Messages.getString("ZipFileConnectionDataImpl.ioexception"); //$NON-NLS-1$
					String warning = MessageFormat.format(warningTemplate, file, e.toString());
					TRACE.warning(warning);
				}
			}
		}
		// The import status is reported even when no source was added; the return value tells the
		// two cases apart.
		String template = Messages.getString("SourceAddingJob.imported.from.file"); //$NON-NLS-1$
		String message = MessageFormat.format(template, file.getName());
		StatusManager.setSources(message);
		return connected;
	}

	@Override
	public ConnectionType getConnectionType() {
		return connectionType;
	}
}
