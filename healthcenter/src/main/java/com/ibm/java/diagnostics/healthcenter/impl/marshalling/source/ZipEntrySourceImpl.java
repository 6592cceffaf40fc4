package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Implementation of {@code Source} based on a stream wrapped a {@code BufferedInputStream}.
 * 
 */
public class ZipEntrySourceImpl extends SourceImpl {
	private ZipEntry zipentry;
	private ZipFile zipFile;
	private boolean hasSizeBeenRegistered;

	/**
	 * Constructs an instance of this class
	 * 
	 * @param zipentry
	 *            the zip entry represents the stream
	 * @param zipFile
	 *            the zip file of the zip entry
	 * @param connectionData the optional connection data builder
	 */
	public ZipEntrySourceImpl(ZipEntry zipentry, File zipFile, ConnectionDataBuilder connectionData) {
		super(zipentry.getName(), connectionData);
		try {
			// On failure zipFile stays null; the error is reported and later reads fail and are
			// reported too.
			this.zipFile = new ZipFile(zipFile);
		} catch (IOException e) {
			String template = Messages.getString("ZipFileSourceImpl.error.creating.temp.file");
			String formattedMessage = MessageFormat.format(template, zipentry.getName(), zipFile.getName());
			tellConnectionAboutError(formattedMessage, formattedMessage, e);
		}
		this.zipentry = zipentry;
	}

	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener) {
		// Every call opens a new stream over the entry, so each listener reads from the start.
		InputStream stream = getBackingStream();
		listener.notifySourceChanged(stream);
	}

	@Override
	public InputStream getBackingStream() {
		BufferedInputStream stream = null;
		try {
			 stream = new BufferedInputStream(zipFile.getInputStream(zipentry));
			// The size goes to the connection only on the first open. available() is an estimate,
			// not always the entry length.
			if (!hasSizeBeenRegistered) {
				hasSizeBeenRegistered = true;
				tellConnectionAboutDataReceived(stream.available());			
			}
		} catch (IOException e) {
			String warning = MessageFormat.format("An exception occurred reading from the zip file: {0}", e);
			tellConnectionAboutError(warning, warning, e);
		}
		// Null if the entry could not be opened.
		return stream;
	}
}
