/*
 * Gives the GC preference node name and, when that node is available, fills in the summarising
 * post-processor's default preferences through its helper. getInstance creates one shared instance
 * on first use.
 */
package com.ibm.java.diagnostics.healthcenter.gc.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorPreferenceHelper;

import java.util.prefs.Preferences;

public class GCPreferenceInitializer extends HealthCenterPreferenceInitializer {
	private static HealthCenterPreferenceInitializer instance = null;
	
	private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.gc"; //$NON-NLS-1$

	@Override
	public void initializeDefaultPreferences()
	{
		Preferences prefs = getPreferences();
		// When getPreferences returns null, no defaults are written and the call does nothing.
		if (prefs != null)
		{
			SummarisingPostProcessorPreferenceHelper.initializeDefaults(prefs);
		}
	}

	public static HealthCenterPreferenceInitializer getInstance() {
		if (instance == null) {
			instance = new GCPreferenceInitializer();
		}
		
		return instance;
	}
	
	protected String getNodeName() {
		return NODE_NAME;
	}
}
