/*
 * Presents a local file as a source that can return its full text, give a raw byte stream, search
 * its lines for marker strings, report its size, and tell whether it has changed since it was last
 * read. getText, getRawStream and the line search each store the file's modification time in
 * lastModified. hasChangedSinceLastGet compares the file's current time with that stored value, so
 * it only sees changes relative to reads made through these methods.
 */
package com.ibm.java.diagnostics.visualizer.impl.sources.implementations;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.sources.SourceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of <code>com.ibm.java.diagnostics.visualizer.impl.data.Source</code> which reads data from 
 * a local file.
 */
public class FileSourceImpl extends SourceImpl {
	
	protected File file;

	/**
	 * Holds -1 until the first read, so hasChangedSinceLastGet reports true before any read,
	 * because File.lastModified never returns less than zero.
	 */
	protected long lastModified;

	public FileSourceImpl(File file) {
		// Uses the last element of the path as the source name.
		this(file.getName(),file);
	}

	public File getDirectory() {
		// The path is made absolute first so that a bare relative name such as gc.log yields the
		// working directory rather than null.
		return file.getAbsoluteFile().getParentFile();
	}
	
	public File getFile() {
		return file;
	}

	public FileSourceImpl(String name, File file) {

		super(name);
		this.file = file;
		lastModified = -1;
	}
	
	public String getText() throws GCAndMemoryVisualizerException {
		// The time is taken before reading, so a write made during the read gives a later time,
		// which the next change check can see.
		lastModified = file.lastModified();

		try {

			StringBuffer buf=new StringBuffer();
			BufferedReader reader = getSafeBufferedStreamReader();
			try {
			
				// Lines are joined back with NEWLINE whatever terminator the file used, and
				// NEWLINE also follows the last line; an empty file gives an empty string.
				String txt = reader.readLine();

				while (txt!=null) {
					buf.append(txt);
					buf.append(NEWLINE);
					txt = reader.readLine();
				}
				return buf.toString();
			} finally {
				reader.close();
			}
		}catch (FileNotFoundException fe) {
			throw new GCAndMemoryVisualizerException(fe);
		}catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
	}

	public boolean containsWithinReasonableDistanceOfStart(String target) throws GCAndMemoryVisualizerException {
		return containsWithinReasonableDistanceOfStart(new String[] {target});
	}
	
	/**
	 * Scans from the first line and stops at the first line that contains any target as a
	 * substring; with no match the whole file is read, and an empty targets array never matches.
	 */
	public boolean containsWithinReasonableDistanceOfStart(String[] targets) throws GCAndMemoryVisualizerException {
		try {
			boolean foundMatch = false;
			BufferedReader reader = getSafeBufferedStreamReader();
			String line = reader.readLine();

			int i;
			while (!foundMatch && (line!=null)) {
				for(i=0;i<targets.length;i++)
					foundMatch = foundMatch || (line.indexOf(targets[i])>-1);
				
				line = reader.readLine();
			}
			lastModified = file.lastModified(); // reset modified n.b. important this comes after read to catch in between changes

			reader.close();
			return foundMatch;
		} catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
	}
	
	public InputStream getRawStream() throws GCAndMemoryVisualizerException {
		// The returned stream is new on each call and the caller must close it.
		lastModified = file.lastModified();
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException fe) {
			throw new GCAndMemoryVisualizerException(fe);
		}
	}

	public boolean hasChangedSinceLastGet() {
		long fileLastModified = file.lastModified();
		// The test is strictly greater, so a time equal to the stored one counts as unchanged.
		boolean hasChanged = (fileLastModified>lastModified);
		return hasChanged;
	}

	public long getApproximateSize() {
		// Length in bytes, which is zero for a missing file.
		return file.length();
	}
}
