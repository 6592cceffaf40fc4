/*
 * Serves a plain data file on disk as a source. Every call to getBackingStream opens a new
 * buffered stream over the whole file, and the first call also tells the connection the file's
 * length as data received. If the file cannot be opened, the error goes to the connection and the
 * caller gets null.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 * A source reading a plain (not zipped) data file.
 */
public class FileSourceImpl extends SourceImpl {

	private final File file;
	/**
	 * Set on the first getBackingStream call, so the length is reported once however many streams
	 * are opened later.
	 */
	private boolean hasSizeBeenRegistered;

	public FileSourceImpl(File file, ConnectionDataBuilder connectionData) {
		super(file.getName(), connectionData);
		this.file = file;
	}

	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener) {
		// A newly added listener gets its own stream from the start of the file, or null if
		// opening fails.
		listener.notifySourceChanged(getBackingStream());
	}

	@Override
	public InputStream getBackingStream() {
		try {
			if (!hasSizeBeenRegistered) {
				hasSizeBeenRegistered = true;
				tellConnectionAboutDataReceived(file.length());
			}
			return new BufferedInputStream(new FileInputStream(file));
		} catch (IOException e) {
			String warning = MessageFormat.format(Messages.getString("FileSourceImpl.error.reading"), file.getName(), e); //$NON-NLS-1$
			tellConnectionAboutError(warning, warning, e);
			return null;
		}
	}
}
