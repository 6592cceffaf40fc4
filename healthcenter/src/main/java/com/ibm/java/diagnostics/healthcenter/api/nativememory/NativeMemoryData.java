/*
 * Declares the native memory view of the health data. It exposes process physical, virtual and
 * private memory and system free and total physical memory as MemoryData series, a category tree
 * for the breakdown of other memory, and minimum, maximum and mean figures for four of the series.
 * Notification works by polling with a delay and through two kinds of listeners, one for memory
 * series and one for categories.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

public interface NativeMemoryData extends HealthCenterData {
	
	/**
	 * User-data strings that identify which series a notification concerns, one for each of the
	 * five series getters.
	 */
	public static final String PHYSICALMEMORYDATA =  "com.ibm.java.diagnostics.healthcenter.api.nativememory.PhysicalMemoryData";
	public static final String VIRTUALMEMORYDATA =  "com.ibm.java.diagnostics.healthcenter.api.nativememory.VirtualMemoryData";
	public static final String PRIVATEMEMORYDATA =  "com.ibm.java.diagnostics.healthcenter.api.nativememory.PrivateMemoryData";
	public static final String FREEPHYSICALMEMORYDATA =  "com.ibm.java.diagnostics.healthcenter.api.nativememory.FreePhysicalMemoryData";
	public static final String TOTALPHYSICALMEMORYDATA =  "com.ibm.java.diagnostics.healthcenter.api.nativememory.TotalPhysicalMemoryData";
	
	public MemoryData[] getProcessPhysical();
	
	public MemoryData[] getProcessVirtual();
	
	public MemoryData[] getProcessPrivate();
	
	public MemoryData[] getFreePhysicalMemory();
	
	public MemoryData[] getTotalPhysicalMemory();
	
	/**
	 * Fetches the root of the breakdown of 'other memory'
	 */
	public NativeMemoryCategory getNativeMemoryRoot();
	
	/**
	 * The extremes return long and the means return double, so a mean can fall between two sampled
	 * values.
	 */
	public long getMinFreePhysicalMemory();
	
	public long getMaxFreePhysicalMemory();
	
	public double getMeanFreePhysicalMemory();
	
	public long getMinProcessPhysicalMemory();
	
	public long getMaxProcessPhysicalMemory();
	
	public double getMeanProcessPhysicalMemory();
	
	public long getMinProcessPrivateMemory();
	
	public long getMaxProcessPrivateMemory();
	
	public double getMeanProcessPrivateMemory();
	
	public long getMinProcessVirtualMemory();
	
	public long getMaxProcessVirtualMemory();
	
	public double getMeanProcessVirtualMemory();
	

	/**
	 * The delay sets how often the data is polled for new points before notifying.
	 */
	public void startNotifying(long delay);

	public void addNativeMemoryListener(NativeMemoryEventListener listener);

	public void removeNativeMemoryListener(NativeMemoryEventListener listener);

	public void removeNativeMemoryCategoryListener(NativeMemoryCategoryEventListener listener);

	/**
	 * Category listeners are separate from memory listeners, and each kind has its own add and
	 * remove methods.
	 */
	public void addNativeMemoryCategoryListener(NativeMemoryCategoryEventListener listener);
}
