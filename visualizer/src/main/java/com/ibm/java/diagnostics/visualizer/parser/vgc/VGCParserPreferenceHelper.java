package com.ibm.java.diagnostics.visualizer.parser.vgc;

import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.DefaultExtensionsPreferenceInitializer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

/**
 * Used to hide the details of how the preferences for the GC module are stored.
 * Hides stored names, and simplifies retrieval
 */
public  class VGCParserPreferenceHelper {
	/**
	 * Stored name to allow property viewing to phrase ignore GCs instead of pick up GCs 
	 */
	public static final String IGNORE_SYSTEM_GC_PREFERENCE_NAME = "VGCParserPreferenceHelperIgnoreSystemGCs"; //$NON-NLS-1$
	/**
	 * Stored name of the preference for interpolating times between JVM instances.
	 */
	public static final String INTERPOLATE_TIMES = "VGCParserPreferenceHelperInteropolateTimes"; //$NON-NLS-1$
	
	/**
	 * Fetched once per helper. Each getter reads the stored value at call time, so later
	 * preference changes are seen without a new helper.
	 */
	private SmartPreferences	preferences = DefaultExtensionsPreferenceInitializer.getInstance().getPreferences();

	/**
	 * 
	 * @return if System GCs are ignored
	 */
	public boolean getFilterSystemGCs() {
		return preferences.getBoolean(IGNORE_SYSTEM_GC_PREFERENCE_NAME);
	}

	/**
	 * 
	 * @return if times are to be interpolated between different JVM instances or not.
	 */
	public boolean getInterpolateTimes() {
		return preferences.getBoolean(INTERPOLATE_TIMES);
	}

	/**
	 * Defaults keep system GCs and interpolate times across JVM instances. The key strings above
	 * are what gets stored, so renaming them loses saved values.
	 */
	public static void initializeDefaults(SmartPreferences preferences) {
		preferences.setValue(IGNORE_SYSTEM_GC_PREFERENCE_NAME, false);
		
		preferences.setValue(INTERPOLATE_TIMES, true);
	}
}
