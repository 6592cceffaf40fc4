/*
 * Presents an already open InputStream as a source, calling reset before each full read and after
 * each search so that every call starts from the same position. Change detection compares
 * stream.available() with lastAvailable, the count recorded at the last full read or search. If
 * more bytes become available after that, the source reports a change.
 */
package com.ibm.java.diagnostics.visualizer.impl.sources.implementations;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.sources.SourceImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamSourceImpl extends SourceImpl {
	
	private InputStream stream;
	
	/**
	 * Starts at 0, so any stream with unread bytes reports a change before the first read.
	 */
	long lastAvailable = 0;
	
	public StreamSourceImpl(String name, InputStream stream) {
		super(name);
		this.stream = stream;
	}
	
	public String getText() throws GCAndMemoryVisualizerException {
		try {
			// Rewinds so that earlier reads do not shorten the text; a failed reset is rethrown as
			// GCAndMemoryVisualizerException.
			stream.reset();
			StringBuffer buf=new StringBuffer();
			// InputStreamReader decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String txt = reader.readLine();
			while (txt!=null) {
				buf.append(txt);
				buf.append(NEWLINE);
				txt = reader.readLine();
			}
			// Recorded after the stream has been read to its end, so only data that arrives later
			// raises available() above this value.
			lastAvailable = stream.available();
			return buf.toString();
		} catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
	}

	protected InputStream getRawStream() throws GCAndMemoryVisualizerException {
		try {
			stream.reset();
			return stream;
		} catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
	}

	public boolean hasChangedSinceLastGet() {
		try {
			// An IOException from available() is reported as unchanged rather than thrown.
			boolean hasChanged = stream.available()>lastAvailable;
			return hasChanged;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean containsWithinReasonableDistanceOfStart(String target) throws GCAndMemoryVisualizerException {
		
		try {
			// Recorded before the reader consumes anything, so it reflects the full unread count.
			lastAvailable = stream.available();
			boolean foundMatch = false;
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line = reader.readLine();
			
			while (!foundMatch && (line!=null)) {
				// Plain assignment is enough here because the loop exits as soon as the value
				// becomes true.
				foundMatch= (line.indexOf(target)>-1);
				line = reader.readLine();
			}

			// Rewinds so that a later getText or getRawStream starts where this search started.
			stream.reset();
			
			return foundMatch;
		} catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
	}
	
	/**
	 * Same scan as the single-target form, but matches when any target occurs in a line; an empty
	 * array never matches.
	 */
	public boolean containsWithinReasonableDistanceOfStart(String[] targets) throws GCAndMemoryVisualizerException {
		try {
			lastAvailable = stream.available();
			boolean foundMatch = false;
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line = reader.readLine();

			int i;
			while (!foundMatch && (line!=null)) {
				for(i=0;i<targets.length;i++)
					foundMatch = foundMatch || (line.indexOf(targets[i])>-1);
				
				line = reader.readLine();
			}
			
			stream.reset();

			return foundMatch;
		} catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
	}
	
	public long getApproximateSize() throws GCAndMemoryVisualizerException {
		try {
			// This is only the number of bytes readable without blocking from the current
			// position, not a total length.
			return stream.available();
		} catch (IOException e) {
			throw new GCAndMemoryVisualizerException(e);
		}
	}
}
