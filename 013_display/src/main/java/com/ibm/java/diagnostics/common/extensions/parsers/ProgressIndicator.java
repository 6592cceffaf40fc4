package com.ibm.java.diagnostics.common.extensions.parsers;

public interface ProgressIndicator {

	public int getProgress();

	public long getProgressInBytes();

	public int getMinimumSliceSize();
}
