/*
 * Writes the default method profiling preferences into its own preferences node. A single shared
 * instance is created lazily and handed out.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;

import java.util.prefs.Preferences;

/**
 * Simple singleton preference initializer.
 * 
 */
public class ProfilingPreferenceInitializer extends HealthCenterPreferenceInitializer {

    static HealthCenterPreferenceInitializer instance = null;

    private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.profiling";

	public void initializeDefaultPreferences() {
    	Preferences defaults = getPreferences();
    	// If no preferences object is available, writing the defaults is skipped.
    	if (defaults != null) {
    		ProfilingPreferencesHelper.initializeDefaults(defaults);
    	}
	}

	/** 
	 * Returns the singleton instance of the HealthCenterPreferenceInitializer
	 * @return the singleton instance.
	 */
    public static HealthCenterPreferenceInitializer getInstance() {
    	// The instance is created on the first request and reused by every later call.
    	if (instance == null) {
    		instance = new ProfilingPreferenceInitializer();
    	}
    	return instance;
    }
    
    /**
     * Returns the configuration node name.
     */
    protected String getNodeName() {
    	// This name picks the node that holds the profiling preferences, apart from those of other
    	// subsystems.
    	return NODE_NAME;
    }
}
