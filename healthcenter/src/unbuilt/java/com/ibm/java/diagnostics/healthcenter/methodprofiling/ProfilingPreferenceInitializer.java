/*
 * Supplies the profiling preferences node and seeds its defaults through
 * ProfilingPreferencesHelper.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;

import java.util.prefs.Preferences;

public class ProfilingPreferenceInitializer extends HealthCenterPreferenceInitializer {
	
	static HealthCenterPreferenceInitializer instance = null;
	
	private final static String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.profiling";
	
	@Override
	public void initializeDefaultPreferences() {
		// Nothing is written when no node is available.
		Preferences defaults = getPreferences();
		if ( defaults != null){
			ProfilingPreferencesHelper.initializeDefaults(defaults);				
		}
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static HealthCenterPreferenceInitializer getInstance() {
		if ( instance == null){
			instance  = new ProfilingPreferenceInitializer();
		}
		return instance;
	}
	
	/**
	 * Node name this initializer reports for the profiling settings.
	 */
	protected String getNodeName(){
		return NODE_NAME;
	}
}
