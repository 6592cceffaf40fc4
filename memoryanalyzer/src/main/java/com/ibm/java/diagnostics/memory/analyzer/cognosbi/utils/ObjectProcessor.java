package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Base of the processors that rebuild text from heap objects: the walk limits and state, and the
 * output, a string buffer or a file.
 */
public abstract class ObjectProcessor {

	/** The nesting level of the walk and the deepest level reached. */
	public static class Depth {
		public int depth;
		public int maxWalkedDepth;
	}

	/** The number of parts printed. */
	public static class Stats {
		public int count;
	}

	protected IObject obj;
	protected int maxDepth;
	protected int maxSiblingCount;
	protected Depth depth = new Depth();
	protected Stats stats = new Stats();
	protected Set<Integer> objSearched = new HashSet<Integer>();
	protected StringBuffer output;
	protected BufferedWriter bufferedWriter;

	public abstract String getObjectAsXMLString() throws IOException, SnapshotException;

	public abstract int dumpToFile(File outputFile) throws IOException, Exception;

	/**
	 * Appends to the string buffer when one is set, else writes to the file.
	 */
	protected void printoutText(String text) throws IOException {
		// The string buffer wins when both are set; with neither set, the text is dropped.
		if (output != null) {
			output.append(text);
		} else if (bufferedWriter != null) {
			bufferedWriter.write(text);
		}
	}

	/**
	 * Drops line breaks and tabs and escapes the XML special characters of a text value.
	 */
	protected String cleanupWhiteCharsAndEncoding(String text) {
		if (text == null) {
			return "";
		}
		// Line breaks and tabs are removed, not turned into spaces, so "a\nb" becomes "ab".
		String ret = text.replaceAll("[\\r\\n\\t]", "").trim();
		// & must be replaced first, or the & of the entities added afterwards would be escaped
		// again.
		ret = ret.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return ret;
	}
}
