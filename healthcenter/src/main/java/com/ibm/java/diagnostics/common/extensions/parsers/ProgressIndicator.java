/*
 * Progress report returned by the parse methods of ByteParser, FileParser and LineParser.
 */
package com.ibm.java.diagnostics.common.extensions.parsers;

public interface ProgressIndicator {

	/**
	 * A MessageFormat pattern with one argument slot.
	 */
	public static final String TO_STRING_TEMPLATE = "Progress: {0}"; //$NON-NLS-1$

	public static final String PROGRESS_NOT_INTERESTED = "Not interested"; //$NON-NLS-1$

	public long getProgressInBytes();

	public int getProgress();

	public int getMinimumSliceSize();
}
