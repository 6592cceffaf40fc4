package com.ibm.java.diagnostics.visualizer.gc.defaultextensions;

import com.ibm.java.diagnostics.visualizer.gc.recommender.RecommendationPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.impl.preferences.GCAndMemoryVisualizerPreferenceInitializer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParserPreferenceHelper;

/**
 * Implementation of the preference initializer for shared preferences
 * for the default set of extensions for the GC and Memory visualizer.
 * 
 */
public class DefaultExtensionsPreferenceInitializer extends
		GCAndMemoryVisualizerPreferenceInitializer {

	// singleton instance
	private static GCAndMemoryVisualizerPreferenceInitializer instance = null;

	// constants
	private static final String NODE_NAME = "com/ibm/java/diagnostics/visualizer/prefs/gc/defaultextensions";

	/**
	 * Constructor
	 */
	public DefaultExtensionsPreferenceInitializer() {
		// initialize
		initializeDefaultPreferences();
	}

	/**
	 * Overrides method in base class
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.impl.preferences.GCAndMemoryVisualizerPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// get the preferences
		SmartPreferences prefs = getDefaultPreferences();
		// REQUEST_THRESHOLD serves as the marker for the whole set: a value of -1 is taken to mean
		// no defaults have been written yet. Both helpers are filled only then, so stored values
		// are never overwritten by later calls.
		if (prefs.getInt(RecommendationPreferenceHelper.REQUEST_THRESHOLD) == -1) {
			// not initialized yet, do it
			VGCParserPreferenceHelper.initializeDefaults(prefs);
			// This must keep setting REQUEST_THRESHOLD, or the check above never sees it set and
			// defaults are written again on every call.
			RecommendationPreferenceHelper.initializeDefaults(prefs);
		}
	}

	/**
	 * Gets the singleton instance
	 * 
	 * @return the singleton instance
	 */
	public static GCAndMemoryVisualizerPreferenceInitializer getInstance() {
		// The lazy creation is unsynchronized, so two threads arriving at once can each build an
		// instance and run the default initialization.
		if (instance == null) // lazy instantiation
			instance = new DefaultExtensionsPreferenceInitializer();

		return instance;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.impl.preferences.GCAndMemoryVisualizerPreferenceInitializer#getNodeName()
	 */
	@Override
	protected String getNodeName() {
		// The preference node that holds the shared values for the default extensions.
		return NODE_NAME;
	}

}
