/*
 * The constructor sets all seven values and nothing changes them afterwards, since the class has
 * only getters. The parent is kept only as a name string, not as a reference to another event
 * object, so any tree of categories has to be linked by matching names.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

/**
 * The native memory one category of the JVM used at one time.
 */
public class NativeMemoryCategoryEventObject {

	private long eventTime;
	private String name;
	private long allocatedDeep;
	private long allocatedShallow;
	private long bytesDeep;
	private long bytesShallow;
	/**
	 * Holds the parent category's name, or whatever string the caller passed, including null.
	 */
	private String parent;

	/**
	 * The four long sizes are positional arguments of the same type, so passing two of them in the
	 * wrong order still compiles and goes unnoticed.
	 */
	public NativeMemoryCategoryEventObject(long eventTime, String name, long allocatedDeep, long allocatedShallow, long bytesDeep, long bytesShallow, String parent) {
		this.eventTime = eventTime;
		this.name = name;
		this.allocatedDeep = allocatedDeep;
		this.allocatedShallow = allocatedShallow;
		this.bytesDeep = bytesDeep;
		this.bytesShallow = bytesShallow;
		this.parent = parent;
	}

	public long getEventTime() {
		return eventTime;
	}

	public String getName() {
		return name;
	}

	public long getAllocatedDeep() {
		return allocatedDeep;
	}

	public long getAllocatedShallow() {
		return allocatedShallow;
	}

	public long getBytesDeep() {
		return bytesDeep;
	}

	public long getBytesShallow() {
		return bytesShallow;
	}

	public String getParent() {
		return parent;
	}
}
