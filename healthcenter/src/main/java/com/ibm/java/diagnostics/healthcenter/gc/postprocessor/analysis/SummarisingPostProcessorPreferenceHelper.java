/*
 * Reads the garbage-collection analysis thresholds from the GC preference node, and each getter
 * returns the stored int for its key or the matching DEFAULT_ constant when the key is absent. On
 * construction, a -1 sentinel on the compact-fraction key tells whether defaults were ever stored,
 * and if not, all ten threshold defaults are written. The static initializeDefaults writes the
 * same ten key/value pairs into any Preferences it is given, so GCPreferenceInitializer can seed
 * the node without an instance. The separator key is only read, and neither default-writing path
 * stores it.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gc.preferences.GCPreferenceInitializer;

import java.util.prefs.Preferences;

public class SummarisingPostProcessorPreferenceHelper extends PreferencesHelper {

	/**
	 * Read only by getSeparator; neither initializeDefaults nor initializeDefaultPreferences
	 * writes a value under this key.
	 */
	public static final String SEPARATOR = "SummarisingPostProcessorPreferenceHelper.classLineThickness";

	/**
	 * Each constant is also the stored key string. The constructor repeats the compact-fraction
	 * key as a literal, so renaming COMPACT_FRACTION_THRESHOLD means updating that literal as
	 * well.
	 */
	public static final String REQUEST_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classRequestThreshold";
	public static final String COMPACT_FRACTION_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classCompactFractionThreshold";
	public static final String SYSTEM_GC_FRACTION_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classSystemGCFractionThreshold";
	public static final String PAUSE_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classPauseThreshold";
	public static final String FRAGMENTATION_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classFragmentationThreshold";
	public static final String HIGH_OCCUPANCY_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classHighOccupancyThreshold";
	public static final String CRITICALLY_HIGH_OCCUPANCY_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classCriticallyHighOccupancyThreshold";
	public static final String LOW_OCCUPANCY_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classLowOccupancyThreshold";
	public static final String CRITICALLY_LOW_OCCUPANCY_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classCriticallyLowOccupancyThreshold";
	public static final String LEAK_THRESHOLD = "SummarisingPostProcessorPreferenceHelper.classLeakThreshold";

	/**
	 * Fallback and seed values. The occupancy defaults run critically low 15, low 40, high 70,
	 * critically high 80, but nothing here checks that stored values keep that order.
	 */
	private static final int DEFAULT_HIGH_OCCUPANCY_THRESHOLD = 70;
	private static final int DEFAULT_CRITICALLY_HIGH_OCCUPANCY_THRESHOLD = 80;
	private static final int DEFAULT_LOW_OCCUPANCY_THRESHOLD = 40;
	private static final int DEFAULT_CRITICALLY_LOW_OCCUPANCY_THRESHOLD = 15;
	private static final int DEFAULT_LEAK_THRESHOLD = 10;
	private static final int DEFAULT_REQUEST_THRESHOLD = 512000;
	/**
	 * Evaluates to 5000.
	 */
	private static final int DEFAULT_PAUSE_THRESHOLD = 5 * 1000;
	private static final int DEFAULT_COMPACT_FRACTION_THRESHOLD = 15;
	private static final int DEFAULT_SYSTEM_GC_FRACTION_THRESHOLD = 10;
	private static final int DEFAULT_FRAGMENTATION_THRESHOLD = 15;

	public SummarisingPostProcessorPreferenceHelper() {
		super();
		instantiatePreferences();
		// A missing compact fraction value means the defaults have not been stored yet
		if (preferences.getInt("SummarisingPostProcessorPreferenceHelper.classCompactFractionThreshold", -1) == -1) {
			// Writes all ten keys at once, so if only the compact key is missing, any stored
			// values for the other nine keys are overwritten with defaults.
			initializeDefaultPreferences();
		}
	}

	/**
	 * Supplies the shared GC preference node held by the GCPreferenceInitializer singleton.
	 */
	protected Preferences instantiatePreferences() {
		return GCPreferenceInitializer.getInstance().getPreferences();
	}

	public String getSeparator() {
		return preferences.get(SEPARATOR, "");
	}

	/**
	 * Like every threshold getter below, this reads the inherited preferences. Preferences.getInt
	 * returns the given default both when the key is absent and when the stored string cannot be
	 * parsed as an int.
	 */
	public int getRequestSizeThreshold() {
		return preferences.getInt(REQUEST_THRESHOLD, DEFAULT_REQUEST_THRESHOLD);
	}

	public int getCompactProportionThreshold() {
		return preferences.getInt(COMPACT_FRACTION_THRESHOLD, DEFAULT_COMPACT_FRACTION_THRESHOLD);
	}

	public int getSystemGCProportionThreshold() {
		return preferences.getInt(SYSTEM_GC_FRACTION_THRESHOLD, DEFAULT_SYSTEM_GC_FRACTION_THRESHOLD);
	}

	public int getLongPauseThreshold() {
		return preferences.getInt(PAUSE_THRESHOLD, DEFAULT_PAUSE_THRESHOLD);
	}

	public int getFragmentationThreshold() {
		return preferences.getInt(FRAGMENTATION_THRESHOLD, DEFAULT_FRAGMENTATION_THRESHOLD);
	}

	public int getHighOccupancyThreshold() {
		return preferences.getInt(HIGH_OCCUPANCY_THRESHOLD, DEFAULT_HIGH_OCCUPANCY_THRESHOLD);
	}

	public int getCriticallyHighOccupancyThreshold() {
		return preferences.getInt(CRITICALLY_HIGH_OCCUPANCY_THRESHOLD, DEFAULT_CRITICALLY_HIGH_OCCUPANCY_THRESHOLD);
	}

	public int getLowOccupancyThreshold() {
		return preferences.getInt(LOW_OCCUPANCY_THRESHOLD, DEFAULT_LOW_OCCUPANCY_THRESHOLD);
	}

	public int getCriticallyLowOccupancyThreshold() {
		return preferences.getInt(CRITICALLY_LOW_OCCUPANCY_THRESHOLD, DEFAULT_CRITICALLY_LOW_OCCUPANCY_THRESHOLD);
	}

	public int getLeakThreshold() {
		return preferences.getInt(LEAK_THRESHOLD, DEFAULT_LEAK_THRESHOLD);
	}

	/**
	 * Static so a node can be seeded without constructing this helper. It writes the same ten keys
	 * as initializeDefaultPreferences, so a new threshold must be added to both.
	 */
	public static void initializeDefaults(Preferences preferences) {
		preferences.putInt(COMPACT_FRACTION_THRESHOLD, DEFAULT_COMPACT_FRACTION_THRESHOLD);
		preferences.putInt(SYSTEM_GC_FRACTION_THRESHOLD, DEFAULT_SYSTEM_GC_FRACTION_THRESHOLD);
		preferences.putInt(REQUEST_THRESHOLD, DEFAULT_REQUEST_THRESHOLD);
		preferences.putInt(PAUSE_THRESHOLD, DEFAULT_PAUSE_THRESHOLD);
		preferences.putInt(FRAGMENTATION_THRESHOLD, DEFAULT_FRAGMENTATION_THRESHOLD);
		preferences.putInt(HIGH_OCCUPANCY_THRESHOLD, DEFAULT_HIGH_OCCUPANCY_THRESHOLD);
		preferences.putInt(CRITICALLY_HIGH_OCCUPANCY_THRESHOLD, DEFAULT_CRITICALLY_HIGH_OCCUPANCY_THRESHOLD);
		preferences.putInt(LOW_OCCUPANCY_THRESHOLD, DEFAULT_LOW_OCCUPANCY_THRESHOLD);
		preferences.putInt(CRITICALLY_LOW_OCCUPANCY_THRESHOLD, DEFAULT_CRITICALLY_LOW_OCCUPANCY_THRESHOLD);
		preferences.putInt(LEAK_THRESHOLD, DEFAULT_LEAK_THRESHOLD);
	}

	/**
	 * Resets every threshold on this instance's preferences to its default, replacing any user
	 * values.
	 */
	public void initializeDefaultPreferences() {
		preferences.putInt(COMPACT_FRACTION_THRESHOLD, DEFAULT_COMPACT_FRACTION_THRESHOLD);
		preferences.putInt(SYSTEM_GC_FRACTION_THRESHOLD, DEFAULT_SYSTEM_GC_FRACTION_THRESHOLD);
		preferences.putInt(REQUEST_THRESHOLD, DEFAULT_REQUEST_THRESHOLD);
		preferences.putInt(PAUSE_THRESHOLD, DEFAULT_PAUSE_THRESHOLD);
		preferences.putInt(FRAGMENTATION_THRESHOLD, DEFAULT_FRAGMENTATION_THRESHOLD);
		preferences.putInt(HIGH_OCCUPANCY_THRESHOLD, DEFAULT_HIGH_OCCUPANCY_THRESHOLD);
		preferences.putInt(CRITICALLY_HIGH_OCCUPANCY_THRESHOLD, DEFAULT_CRITICALLY_HIGH_OCCUPANCY_THRESHOLD);
		preferences.putInt(LOW_OCCUPANCY_THRESHOLD, DEFAULT_LOW_OCCUPANCY_THRESHOLD);
		preferences.putInt(CRITICALLY_LOW_OCCUPANCY_THRESHOLD, DEFAULT_CRITICALLY_LOW_OCCUPANCY_THRESHOLD);
		preferences.putInt(LEAK_THRESHOLD, DEFAULT_LEAK_THRESHOLD);
	}

}
