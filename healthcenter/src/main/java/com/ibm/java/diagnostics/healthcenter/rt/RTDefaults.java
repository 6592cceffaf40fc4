/*
 * Constant defaults and bounds for the RT views and their preferences;
 * SessionPreferences.setDefaults copies several of them.
 */
package com.ibm.java.diagnostics.healthcenter.rt;

/**
 * Class to hold RT default values
 *
 */
public class RTDefaults {

	public static final String DEFAULT_CUSTOM_FILE_NAME = "wrt_custom_views.properties"; //$NON-NLS-1$

	public static final int DEFAULT_HISTOGRAM_BUCKETS = 50;
	public static final boolean DEFAULT_HISTOGRAM_LOGARITHMIC = false;
	public static final boolean DEFAULT_HISTOGRAM_OMIT_EMPTY = true;
	public static final boolean DEFAULT_PLOTVIEW_LOGARITHMIC = false;

	public static final String DEFAULT_CUSTOM_PAIR_FILE_STORE = ""; //$NON-NLS-1$

	/**
	 * Histogram division limits; the default of 50 buckets lies inside this 10 to 100 range.
	 */
	public static final int MINIMUM_HISTOGRAM_DIVISIONS = 10;
	public static final int MAXIMUM_HISTOGRAM_DIVISIONS = 100;
	public static final int MIN_PLOT_FOR_SCORING = 100;

}
