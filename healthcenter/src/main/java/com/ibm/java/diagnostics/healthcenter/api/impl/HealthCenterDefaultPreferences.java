package com.ibm.java.diagnostics.healthcenter.api.impl;

/**
 * Default preferences for Health Center 
 */
@SuppressWarnings("nls")
public class HealthCenterDefaultPreferences {	
	/** Defaults **/
	/**
	 * Gets the default number of backing stores to use.
	 */
	public static int getDefaultBackingStoreCount() {
		return 5;
	}
	/**
	 * Off by default, so the sliding-window truncation is not applied unless turned on.
	 */
	public static boolean getDefaultSlidingWindowTruncation() {
		return false;
	}

	/**
	 * Gets the default truncation run interval.
	 */
	public static int getDefaultTruncationRunInterval() {
		// Units are not stated here; the caller decides how the interval is read.
		return 15;
	}
	
	/**
	 * Gets the default truncation time window.
	 */
	public static int getDefaultTruncationTimeWindow(){
		return 60;
	}

	public static boolean getDefaultDiskSpaceManagement(){
		return true;
	}
	
	public static boolean getDefaultMemoryRestrictionEnabled() {
		return true;
	}

	public static long getDefaultMaxMemoryUse() {
		// 200 x 1024 x 1024 = 209715200 bytes.
		long DEFAULT_MAX_MEMORY_USAGE = 209715200L; // 200 MB
		return DEFAULT_MAX_MEMORY_USAGE;
	}
	

}
