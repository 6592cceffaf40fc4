/*
 * Records one class load: the class name and whether it came from the shared cache, both fixed at
 * construction because the class has no setters.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class ClassesInternalObject extends BaseInternalObject {
	
	private String className;
	private boolean sharedCache;
	
	public ClassesInternalObject(long eventTime, String className, boolean sharedCache) {
		super(eventTime);
		this.className = className;
		this.sharedCache = sharedCache;
	}

	public String getClassName() {
		return className;
	}
	
	public boolean loadedFromSharedCache() {
		return sharedCache;
	}
	
}
