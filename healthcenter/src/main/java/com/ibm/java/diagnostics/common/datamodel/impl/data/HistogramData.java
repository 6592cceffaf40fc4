package com.ibm.java.diagnostics.common.datamodel.impl.data;

/**
 * One line of a class histogram: a class, how many instances it has and their total size.
 */
public class HistogramData {

	private final String className;
	private final long classCount;
	private final long classSize;

	public HistogramData(String className, long classCount, long classSize) {
		this.className = className;
		this.classCount = classCount;
		this.classSize = classSize;
	}

	public String getClassName() {
		return className;
	}

	public long getClassCount() {
		return classCount;
	}

	public long getClassSize() {
		return classSize;
	}
}
