package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.healthcenter.api.classes.ClassLoadData;
import com.ibm.java.diagnostics.healthcenter.api.impl.TimeDataImpl;

/**
 * Implementation of <code>com.ibm.java.diagnostics.healthcenter.api.classes.ClassLoadData</code>
 */
public class ClassLoadDataImpl extends TimeDataImpl implements ClassLoadData {

	/**
	 * Holds Class Name
	 */
	private String className;

	/**
	 * Has class been loaded by shared class cache
	 */
	private boolean isSharedCache;
	
	/**
	 * Constructor
	 * @param time time of class load event
	 * @param className class Name
	 * @param isSharedCache true if class has been loaded by the shared cache
	 */
	public ClassLoadDataImpl(double time, String className, boolean isSharedCache) {
		// The time goes to TimeDataImpl.
		super(time);
		this.className = className;
		// The name and shared-cache flag are kept exactly as passed, null name included.
		this.isSharedCache = isSharedCache;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public boolean isSharedCache() {
		return isSharedCache;
	}
}
