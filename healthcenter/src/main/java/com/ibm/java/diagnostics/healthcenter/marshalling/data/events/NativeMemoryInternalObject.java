/*
 * Holds one native memory sample taken at an event time: three process figures plus the machine's
 * free and total physical memory. All five are set once in the constructor and only read
 * afterwards through getters.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class NativeMemoryInternalObject extends BaseInternalObject {

	private long processPhysical;
	private long processVirtual;
	private long processPrivate;
	private long freePhysicalMemory;
	private long totalPhysicalMemory;

	/**
	 * Values are stored as given; free memory is not checked against total, and the process
	 * figures are not checked against each other.
	 */
	public NativeMemoryInternalObject(long eventTime, long processPhysical,
			long processVirtual, long processPrivate, long freePhysicalMemory, long totalPhysicalMemory) {
		super(eventTime);
		this.processPhysical = processPhysical;
		this.processVirtual = processVirtual;
		this.processPrivate = processPrivate;
		this.freePhysicalMemory = freePhysicalMemory;
		this.totalPhysicalMemory = totalPhysicalMemory;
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
