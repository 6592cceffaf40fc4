/*
 * Supplies the GC preference node and seeds it with the summarising analysis defaults. getInstance
 * creates one initializer on first call and returns it afterwards.
 */
package com.ibm.java.diagnostics.healthcenter.gc.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorPreferenceHelper;

import java.util.prefs.Preferences;

public class GCPreferenceInitializer extends HealthCenterPreferenceInitializer {

    private static HealthCenterPreferenceInitializer instance = null;
    
    private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.gc";

    @Override
    public void initializeDefaultPreferences() {
    	Preferences prefs = getPreferences();
    	// Skips seeding when no preference node is available.
    	if (prefs != null) {
    		SummarisingPostProcessorPreferenceHelper.initializeDefaults(prefs);
    	}
    }

    public static HealthCenterPreferenceInitializer getInstance() {
        if (instance == null) {
            instance = new GCPreferenceInitializer();
        }
        return instance;
    }

	@Override
	protected String getNodeName() {
		return NODE_NAME;
	}
}
