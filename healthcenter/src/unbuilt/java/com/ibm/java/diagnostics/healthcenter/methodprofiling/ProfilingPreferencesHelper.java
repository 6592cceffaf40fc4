/*
 * Reads the method profiling display options (class name, package name, parameters) from the
 * initializer's preferences node. Stored defaults show class names and hide package names and
 * parameters, while the getters fall back to true when a key is absent.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;

import java.util.prefs.Preferences;

public class ProfilingPreferencesHelper extends PreferencesHelper {
	
	public static final String SHOW_CLASSNAME = "ProfilingPreferencesHelper.class ShowClassName";     //$NON-NLS-1$
	public static final String SHOW_PACKAGENAME = "ProfilingPreferencesHelper.class ShowPackageName"; //$NON-NLS-1$
	public static final String SHOW_PARAMETERS = "ProfilingPreferencesHelper.class ShowParameters";   //$NON-NLS-1$

	public ProfilingPreferencesHelper() {
		instantiatePreferences();
		// A "defaultPreference" marker read as -1 means defaults were never written.
		// initializeDefaultPreferences stores 100 there, so later constructions leave user choices
		// unchanged.
		if (preferences.getInt("defaultPreference", -1) == -1) { //$NON-NLS-1$
			initializeDefaultPreferences();
		}
	}
	
	public boolean getShowClassName() {
		return preferences.getBoolean(SHOW_CLASSNAME, true);
	}
	
	public boolean getShowParameters() {
		return preferences.getBoolean(SHOW_PARAMETERS, true);
	}
	
	public boolean getShowPackageName() {
		return preferences.getBoolean(SHOW_PACKAGENAME, true);
	}
	
	protected Preferences instantiatePreferences() {
		return ProfilingPreferenceInitializer.getInstance().getPreferences();
	}
	

	/**
	 * Writes the same three values as initializeDefaultPreferences but sets no marker; the
	 * preference initializer calls it.
	 */
	public static void initializeDefaults(Preferences preferences) { 
		preferences.putBoolean(SHOW_CLASSNAME, true);
		preferences.putBoolean(SHOW_PACKAGENAME, false);
		preferences.putBoolean(SHOW_PARAMETERS, false);
	}
	
	public void initializeDefaultPreferences() { 
		preferences.putInt("defaultPreference", 100); //$NON-NLS-1$
		preferences.putBoolean(SHOW_CLASSNAME, true);
		preferences.putBoolean(SHOW_PACKAGENAME, false);
		preferences.putBoolean(SHOW_PARAMETERS, false);
		
	}
}
