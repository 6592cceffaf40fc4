package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

/**
 * The default GC analysis thresholds, the same as the GC summariser's preference defaults.
 */
public class GCDefaultPreferencesImpl {

	/**
	 * The low occupancy default, 40, is below the high default, 70.
	 */
	public int getDefaultLowOccupancyThreshold() {
		return 40;
	}

	public int getDefaultHighOccupancyThreshold() {
		return 70;
	}

	public int getDefaultPauseLengthThreshold() {
		// This evaluates to 5000.
		return 5 * 1000;
	}

	public int getDefaultCompactionPercentageThreshold() {
		return 15;
	}

	public int getDefaultSystemGCPercentageThreshold() {
		return 10;
	}
}
