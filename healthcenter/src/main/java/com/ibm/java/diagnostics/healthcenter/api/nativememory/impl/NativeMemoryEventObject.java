/*
 * The constructor fixes the event time, three process memory figures and two machine-wide physical
 * memory figures. None of them can change afterwards, because the class has no setters.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

/**
 * The native memory of the monitored process and the machine at one time.
 */
public class NativeMemoryEventObject {

	private long eventTime;
	private long processPhysical;
	private long processVirtual;
	private long processPrivate;
	private long freePhysicalMemory;
	private long totalPhysicalMemory;

	/**
	 * All six arguments are longs taken by position, so swapping any two of them, such as free and
	 * total physical memory, compiles and is stored as given.
	 */
	public NativeMemoryEventObject(long eventTime, long processPhysical, long processVirtual, long processPrivate, long freePhysicalMemory, long totalPhysicalMemory) {
		this.eventTime = eventTime;
		this.processPhysical = processPhysical;
		this.processVirtual = processVirtual;
		this.processPrivate = processPrivate;
		this.freePhysicalMemory = freePhysicalMemory;
		this.totalPhysicalMemory = totalPhysicalMemory;
	}

	public long getEventTime() {
		return eventTime;
	}

	public long getProcessPhysical() {
		return processPhysical;
	}

	public long getProcessVirtual() {
		return processVirtual;
	}

	public long getProcessPrivate() {
		return processPrivate;
	}

	public long getFreePhysicalMemory() {
		return freePhysicalMemory;
	}

	public long getTotalPhysicalMemory() {
		return totalPhysicalMemory;
	}
}
