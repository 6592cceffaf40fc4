/*
 * Immutable progress report for a parser: a position in slice units, a position in bytes, and a
 * suggested minimum slice size.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.progress;

import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;

import java.text.MessageFormat;

public class ProgressIndicatorImpl implements ProgressIndicator {

	/**
	 * -1 marks the not-interested sentinel, which toString recognizes; -2 marks completion.
	 */
	public static final ProgressIndicator NOT_INTERESTED_PROGRESS = new ProgressIndicatorImpl(-1, -1, 0);
	public static final ProgressIndicator COMPLETE_PROGRESS = new ProgressIndicatorImpl(-2, -2, 0);
	
	private final int progress;
	private final long progressInBytes;
	private final int minSuggestedSliceSize;
	
	public ProgressIndicatorImpl(int progressInSliceUnits, long progressInBytes, int minSuggestedSliceSize) {
		progress = progressInSliceUnits;
		this.progressInBytes = progressInBytes;
		this.minSuggestedSliceSize = minSuggestedSliceSize;
	}
	
	/**
	 * Byte count doubles as slice-unit progress: (500, 64) gives progress 500, bytes 500, slice
	 * 64.
	 */
	public ProgressIndicatorImpl(int progressInBytes, int suggestedSliceSize) {
		this(progressInBytes, progressInBytes, suggestedSliceSize);
	}
	
	
	public ProgressIndicatorImpl(int progressInBytes) {
		this(progressInBytes, progressInBytes, progressInBytes);
	}
	
	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public long getProgressInBytes() {
		return progressInBytes;
	}
	
	@Override
	public int getMinimumSliceSize() {
		return minSuggestedSliceSize;
	}

	@Override
	public String toString() {
		// Only -1 is special-cased; COMPLETE_PROGRESS (-2) is formatted with the template.
		if (progress != -1)
			return MessageFormat.format(TO_STRING_TEMPLATE, progress);
		return PROGRESS_NOT_INTERESTED; 
	}
	

}
