package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData;
import com.ibm.java.diagnostics.healthcenter.api.impl.DoubleEventImpl;

/**
 * Implementation of <code>com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData</code>
 */
public class ClassHistogramDataImpl extends DoubleEventImpl implements ClassHistogramData {

	/**
	 * Holds Class Name
	 */
	private String className;


	/**
	 * Holds the number of instances of this class associated with this histogram
	 */
	private long classCount;
	
	/**
	 * Holds the size of classes loaded at time of histogram
	 */
	private long classSize;
	
	/**
	 * Constructor
	 * @param time time of the histogram event
	 * @param className class Name
	 * @param count number of instances of this class associated with this histogram
	 * @param size size of class loaded
	 */
	public ClassHistogramDataImpl(double time, String className, long count, long size) {
		// The size goes to the parent event as its value and is also kept in classSize.
		super(time, size);
		this.className = className;
		this.classCount = count;
		// Count and size are stored as given, with no range check, so zero or negative values pass
		// through.
		this.classSize = size;
	}

	@Override
	public String getClassName() {
		return className;
	}
	
	@Override
	public long getClassSize(){
		return classSize;
	}

	@Override
	public long getClassCount(){
		return classCount;
	}
}
