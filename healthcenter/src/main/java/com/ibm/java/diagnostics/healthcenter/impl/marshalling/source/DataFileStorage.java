package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.logging.Logger;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

/**
 * The temporary file where a live source keeps the data it received, so that the data can be saved
 * and read again.
 */
public class DataFileStorage {

	private static final Logger TRACE = LogFactory.getTrace(DataFileStorage.class);

	private final String name;
	private final Object lock = new Object();
	private File backingFile;
	private OutputStream outputStream;

	public DataFileStorage(String name) {
		this.name = name;
	}

	/**
	 * Starts a new, empty backing file.
	 */
	public void setupFiles() {
		synchronized (lock) {
			try {
				// The name is reduced to letters, digits, dot, underscore and hyphen so it can be
				// used as a file suffix. Any other character becomes "_", e.g. "gc data" gives
				// ".gc_data".
				backingFile = File.createTempFile("healthcenter", "." + name.replaceAll("[^A-Za-z0-9._-]", "_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// The file is removed when the JVM exits if nothing deletes it sooner.
				backingFile.deleteOnExit();
				outputStream = new BufferedOutputStream(new FileOutputStream(backingFile));
			} catch (IOException e) {
				TRACE.warning(e.toString());
				// On failure both fields are null. getLength then reports 0, getOutputStream
				// returns null and getBackingStream yields only the header.
				backingFile = null;
				outputStream = null;
			}
		}
	}

	/**
	 * Code that writes through getOutputStream holds this lock, so the stream cannot be closed or
	 * replaced while it writes.
	 */
	public Object getLock() {
		return lock;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public long getLength() {
		synchronized (lock) {
			return backingFile == null ? 0 : backingFile.length();
		}
	}

	/**
	 * @return the header followed by the data stored so far
	 */
	public InputStream getBackingStream(byte[] header) {
		synchronized (lock) {
			try {
				if (outputStream != null) {
					// Buffered bytes are flushed first so the file reader sees everything written
					// so far.
					outputStream.flush();
				}
				InputStream stored = backingFile == null ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(backingFile);
				return new SequenceInputStream(new ByteArrayInputStream(header), stored);
			} catch (IOException e) {
				TRACE.warning(e.toString());
				return null;
			}
		}
	}

	/**
	 * Drops the stored data (it has been saved) and starts a new backing file.
	 */
	public void swapBackingFiles() {
		synchronized (lock) {
			// Old file closed and deleted, then a fresh empty one started, all under one lock hold
			// so no write lands in between.
			internalShutdown();
			setupFiles();
		}
	}

	public void deleteBackingFile() {
		internalShutdown();
	}

	public void internalShutdown() {
		synchronized (lock) {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					TRACE.warning(e.toString());
				}
				outputStream = null;
			}
			if (backingFile != null) {
				backingFile.delete();
				backingFile = null;
			}
		}
	}
}
