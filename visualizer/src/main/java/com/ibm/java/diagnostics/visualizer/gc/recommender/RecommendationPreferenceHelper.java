/*
 * Gives typed read access to the analysis thresholds kept in a shared preference store, and writes
 * their default values into a given store. Each instance takes its store from the lazily created
 * DefaultExtensionsPreferenceInitializer singleton, and each getter reads one key on every call,
 * so later changes to the store are seen without a new helper. The static initializeDefaults is
 * called by that initializer, after the parser defaults, only while the request threshold still
 * reads -1.
 */
package com.ibm.java.diagnostics.visualizer.gc.recommender;

import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.DefaultExtensionsPreferenceInitializer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

/**
 * Simple helper class to provide easy access to preferences not associated
 * with specific options, primarily those related to the default analysis extensions.
 * 
 */
public class RecommendationPreferenceHelper {

	// preferences
	private SmartPreferences preferences;

	// constants to reference the specific values in the store
	public static final String SEPARATOR = 
		"RecommendationPreferenceHelperLineThickness"; //$NON-NLS-1$
	/**
	 * Each key constant below names one stored threshold; the getter and initializeDefaults must
	 * use the same constant, or a read would miss the written default.
	 */
	public static final String EXCESSIVE_TENURING_THRESHOLD = 
		"RecommendationPreferenceHelperExcessiveTenuringThreshold"; //$NON-NLS-1$
	public static final String FINALIZER_THRESHOLD = 
		"RecommendationPreferenceHelperFinalizerThreshold"; //$NON-NLS-1$
	/**
	 * The initializer reads this key to decide whether defaults have been written: -1 means not
	 * yet, so initializeDefaults must keep writing it or the defaults call would run again on each
	 * check.
	 */
	public static final String REQUEST_THRESHOLD = 
		"RecommendationPreferenceHelperRequestThreshold"; //$NON-NLS-1$
	public static final String COMPACT_FRACTION_THRESHOLD = 
		"RecommendationPreferenceHelperCompactFractionThreshold"; //$NON-NLS-1$
	public static final String SYSTEM_GC_WARNING_THRESHOLD = 
		"RecommendationPreferenceHelperSystemGCWarningThreshold"; //$NON-NLS-1$
	public static final String SYSTEM_GC_ERROR_THRESHOLD = 
		"RecommendationPreferenceHelperSystemGCErrorThreshold"; //$NON-NLS-1$
	public static final String PAUSE_THRESHOLD = 
		"RecommendationPreferenceHelperPauseThreshold"; //$NON-NLS-1$
	public static final String FRAGMENTATION_THRESHOLD = 
		"RecommendationPreferenceHelperFragmentationThreshold"; //$NON-NLS-1$
	public static final String HIGH_OCCUPANCY_THRESHOLD = 
		"RecommendationPreferenceHelperHighOccupancyThreshold"; //$NON-NLS-1$
	public static final String CRITICALLY_HIGH_OCCUPANCY_THRESHOLD = 
		"RecommendationPreferenceHelperCriticallyHighOccupancyThreshold"; //$NON-NLS-1$
	public static final String LOW_OCCUPANCY_THRESHOLD = 
		"RecommendationPreferenceHelperLowOccupancyThreshold"; //$NON-NLS-1$

	/**
	 * The two jitter keys each get their own default of 15 from initializeDefaults.
	 */
	public static final String HEAP_SIZE_JITTER_THRESHOLD = 
		"RecommendationPreferenceHelperHeapSizeJitterThreshold"; //$NON-NLS-1$
	public static final String HEAP_JITTER_COUNT_THRESHOLD = 
		"RecommendationPreferenceHelperHeapSizeJitterCountThreshold"; //$NON-NLS-1$

	public static final String LEAK_THRESHOLD = 
		"RecommendationPreferenceHelperLeakThreshold"; //$NON-NLS-1$

	// constants specifying the default values
	public static final int DEFAULT_EXCESSIVE_TENURING_THRESHOLD = 1;
	public static final int DEFAULT_FINALIZER_QUEUE_THRESHOLD = 750;

	/**
	 * The occupancy defaults ascend from low 40 through high 70 to critically high 80.
	 */
	public static final int DEFAULT_HIGH_OCCUPANCY_THRESHOLD = 70;
	public static final int DEFAULT_CRITICALLY_HIGH_OCCUPANCY_THRESHOLD = 80;
	public static final int DEFAULT_LOW_OCCUPANCY_THRESHOLD = 40;
	public static final int DEFAULT_HEAP_JITTER_THRESHOLD = 15;
	public static final int DEFAULT_JITTER_COUNT_THRESHOLD = 15;
	public static final int DEFAULT_LEAK_THRESHOLD = 10;
	/**
	 * Evaluates to 64 * 1024 = 65536, the value the initializer's -1 check sees once defaults are
	 * written.
	 */
	public static final int DEFAULT_REQUEST_THRESHOLD = 64 * 1024;

	/**
	 * Evaluates to 5 * 1000 = 5000.
	 */
	public static final int DEFAULT_PAUSE_THRESHOLD = 5 * 1000;
	public static final int DEFAULT_COMPACT_FRACTION_THRESHOLD = 15;
	public static final int DEFAULT_SYSTEM_GC_ERROR_THRESHOLD = 5;

	public static final int DEFAULT_FRAGMENTATION_THRESHOLD = 15;

	/**
	 * Calling getInstance here creates the initializer on first use, and its constructor writes
	 * the defaults if the request threshold is still -1, so getters below read initialized values.
	 */
	public RecommendationPreferenceHelper() {
		this.preferences = DefaultExtensionsPreferenceInitializer.getInstance()
				.getPreferences();

	}

	public String getSeparator() {
		return preferences.getString(SEPARATOR); 
	}
	
	public int getExcessiveTenuringThreshold() {
		return preferences.getInt(EXCESSIVE_TENURING_THRESHOLD);
	}

	public int getFinalizerQueueThreshold() {
		return preferences.getInt(FINALIZER_THRESHOLD);
	}

	public int getRequestSizeThreshold() {
		return preferences.getInt(REQUEST_THRESHOLD);
	}

	public int getCompactProportionThreshold() {
		return preferences.getInt(COMPACT_FRACTION_THRESHOLD);
	}

	public int getSystemGCWarningThreshold() {
		return preferences.getInt(SYSTEM_GC_WARNING_THRESHOLD);
	}

	public int getSystemGCErrorThreshold() {
		return preferences.getInt(SYSTEM_GC_ERROR_THRESHOLD);
	}

	public int getLongPauseThreshold() {
		return preferences.getInt(PAUSE_THRESHOLD);
	}

	public int getFragmentationThreshold() {
		return preferences.getInt(FRAGMENTATION_THRESHOLD);
	}

	public int getHighOccupancyThreshold() {
		return preferences.getInt(HIGH_OCCUPANCY_THRESHOLD);
	}

	public int getCriticallyHighOccupancyThreshold() {
		return preferences.getInt(CRITICALLY_HIGH_OCCUPANCY_THRESHOLD);
	}

	public int getLowOccupancyThreshold() {
		return preferences.getInt(LOW_OCCUPANCY_THRESHOLD);
	}

	public int getLeakThreshold() {
		return preferences.getInt(LEAK_THRESHOLD);
	}

	public int getHeapSizeJitterThreshold() {
		return preferences.getInt(HEAP_SIZE_JITTER_THRESHOLD);
	}

	public int getHeapJitterCountThreshold() {
		return preferences.getInt(HEAP_JITTER_COUNT_THRESHOLD);
	}

	/**
	 * Writes each int default under its key with setValue; the initializer passes in its default
	 * preferences store. Each call writes a separate key, so their order does not matter.
	 */
	public static void initializeDefaults(SmartPreferences preferences) {
		preferences.setValue(RecommendationPreferenceHelper.EXCESSIVE_TENURING_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_EXCESSIVE_TENURING_THRESHOLD);

		preferences.setValue(FINALIZER_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_FINALIZER_QUEUE_THRESHOLD);

		preferences.setValue(COMPACT_FRACTION_THRESHOLD,
				DEFAULT_COMPACT_FRACTION_THRESHOLD);

		preferences.setValue(SYSTEM_GC_ERROR_THRESHOLD,
				DEFAULT_SYSTEM_GC_ERROR_THRESHOLD);

		// After this write the initializer's check no longer sees -1, so running
		// initializeDefaultPreferences again leaves the stored defaults as they are.
		preferences.setValue(REQUEST_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_REQUEST_THRESHOLD);

		preferences.setValue(PAUSE_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_PAUSE_THRESHOLD);

		preferences.setValue(FRAGMENTATION_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_FRAGMENTATION_THRESHOLD);

		preferences.setValue(HIGH_OCCUPANCY_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_HIGH_OCCUPANCY_THRESHOLD);

		preferences.setValue(CRITICALLY_HIGH_OCCUPANCY_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_CRITICALLY_HIGH_OCCUPANCY_THRESHOLD);

		preferences.setValue(LOW_OCCUPANCY_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_LOW_OCCUPANCY_THRESHOLD);
		preferences.setValue(LEAK_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_LEAK_THRESHOLD);
		
		preferences.setValue(RecommendationPreferenceHelper.HEAP_SIZE_JITTER_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_HEAP_JITTER_THRESHOLD);

		// Both jitter defaults are 15 but come from separate constants, so either can change
		// without the other.
		preferences.setValue(RecommendationPreferenceHelper.HEAP_JITTER_COUNT_THRESHOLD,
				RecommendationPreferenceHelper.DEFAULT_JITTER_COUNT_THRESHOLD);
	}
}
