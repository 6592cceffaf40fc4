/*
 * Reads a local zip archive as one stream: getRawStream unzips the stream the parent class gives,
 * appends the data of each non-directory entry, in archive order, to an in-memory buffer, and
 * returns that buffer as a byte stream. getApproximateSize reports the unzipped length, or the
 * file's length when unzipping fails.
 */
package com.ibm.java.diagnostics.visualizer.impl.sources.implementations;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A local zip file read as one source: the contents of its file entries, one after another.
 */
public class ZipFileSourceImpl extends FileSourceImpl {

	public ZipFileSourceImpl(File file) {
		super(file);
	}

	@Override
	public InputStream getRawStream() throws GCAndMemoryVisualizerException {
		// Records the file's modification time in the inherited field before reading.
		lastModified = file.lastModified();
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		// Try-with-resources closes the zip stream, and with it the underlying stream, even when
		// reading fails.
		try (ZipInputStream zip = new ZipInputStream(super.getRawStream())) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// transferTo copies only up to the end of the current entry, and entries are
					// joined with no separator: a zip of a.log and b.log yields a.log's bytes,
					// then b.log's.
					zip.transferTo(contents);
				}
			}
		} catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
		return new ByteArrayInputStream(contents.toByteArray());
	}

	@Override
	public long getApproximateSize() {
		try {
			// available() on a ByteArrayInputStream is the count of unread bytes, so this is the
			// full unzipped size; each call unzips the whole archive again.
			return getRawStream().available();
		} catch (GCAndMemoryVisualizerException | IOException e) {
			return file.length();
		}
	}
}
