package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesEvent;

/**
 * Class-load event whose fields are all set in the constructor and never changed afterwards.
 */
public class ClassesEventObject implements ClassesEvent {

	/**
	 * The -1 initial value is always replaced by the constructor.
	 */
	private long eventTime = -1;
	private String className;
	private boolean loadedFromSharedCache;
	
	/**
	 * Constructor
	 * @param time time of the class load event
	 * @param className class Name
	 * @param sharedCache true if class was loaded from shared cache
	 */
	public ClassesEventObject(long time, String className, boolean sharedCache) {
		eventTime = time;
		this.className = className;
		this.loadedFromSharedCache = sharedCache;
	}
	
	@Override
	public long getEventTime() {
		return eventTime;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public boolean loadedFromSharedCache() {
		return loadedFromSharedCache;
	}

}
