package com.ibm.java.diagnostics.healthcenter.methodprofiling;

/**
 * The total number of profiling samples, shared by the rows of a profile so each can give its
 * percentage.
 */
public class SampleCounter {

	/**
	 * Starts at zero and holds whatever total was last set. Nothing here adds to it.
	 */
	private long sampleCount = 0;

	public long getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(long sampleCount) {
		this.sampleCount = sampleCount;
	}
}
