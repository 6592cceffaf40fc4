package com.ibm.java.diagnostics.common.extensions.parsers;

public interface ProgressIndicator {

	public long getProgressInBytes();

	public int getProgress();

	public int getMinimumSliceSize();
}
