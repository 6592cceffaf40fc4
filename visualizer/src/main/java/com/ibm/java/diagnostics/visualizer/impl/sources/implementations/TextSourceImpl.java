/*
 * Serves an in-memory string as a source. hasChanged starts as true and is cleared by the first
 * getText, getRawStream or search. After that the source reports no change, since the private text
 * has no setter here.
 */
package com.ibm.java.diagnostics.visualizer.impl.sources.implementations;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.sources.SourceImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TextSourceImpl extends SourceImpl {

	private static final int BYTES_PER_CHARACTER = 2; // UTF-16
	private String text;
	private boolean hasChanged = true;

	public TextSourceImpl(String name, String text) {
		super(name);
		this.text = text;
	}

	public String getText() throws GCAndMemoryVisualizerException {
		hasChanged = false;
		return text;
	}

	public InputStream getRawStream() throws GCAndMemoryVisualizerException {
		hasChanged = false;
		// getBytes uses the platform default charset.
		InputStream stream = new ByteArrayInputStream(text.getBytes());
		return stream;
	}

	public boolean hasChangedSinceLastGet() {
		return hasChanged ;
	}

	public boolean containsWithinReasonableDistanceOfStart(String target) {
		hasChanged = false;
		// Searches the whole string, not just its start.
		if (text.indexOf(target)>-1) {
			return true;
		}
			return false;
	}

	public boolean containsWithinReasonableDistanceOfStart(String[] targets) {
		String[] allTargets = targets;
			for(String target : allTargets) {
			// Delegating means each check also clears hasChanged; the loop stops at the first
			// target found.
			if (containsWithinReasonableDistanceOfStart(target)) {
				return true;
			}
		}
		return false;
	}

	public long getApproximateSize() throws GCAndMemoryVisualizerException {
		// Counts two bytes per char, so 1,000 chars gives 2,000.
		return text.length() * BYTES_PER_CHARACTER;
	}
}
