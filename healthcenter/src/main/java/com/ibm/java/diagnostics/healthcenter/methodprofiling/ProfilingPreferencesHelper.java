/*
 * Reads and seeds the profiling display preferences: which parts of a method name to show, and
 * whether cumulative self and tree values appear. The constructor gets the shared profiling
 * Preferences node. On first use, detected because the "defaultPreference" marker is absent, it
 * writes the stored defaults before any getter runs.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;

import java.util.prefs.Preferences;

/**
 * Use the PreferencesHelper to obtain the preferences.
 * 
 *
 */
public class ProfilingPreferencesHelper extends PreferencesHelper {

	public static final String SHOW_CLASSNAME = "ProfilingPreferencesHelper.class ShowClassName"; //$NON-NLS-1$
	public static final String SHOW_PACKAGENAME = "ProfilingPreferencesHelper.class ShowPackageName"; //$NON-NLS-1$
	public static final String SHOW_PARAMETERS = "ProfilingPreferencesHelper.class ShowParameters"; //$NON-NLS-1$
	public static final String SHOW_CUMULATIVE_SELF = "ProfilingPreferencesHelper.class ShowCumulativeSelf"; //$NON-NLS-1$
	public static final String SHOW_CUMULATIVE_TREE = "ProfilingPreferencesHelper.class ShowCumulativeTree"; //$NON-NLS-1$
	
	public ProfilingPreferencesHelper() {
		super();
		instantiatePreferences();
		// -1 comes back only when the marker key is missing. initializeDefaultPreferences stores
		// 100, so later constructions skip reseeding and keep values the user has changed.
		if (preferences.getInt("defaultPreference", -1) == -1) {
			// not seen default value for this preference yet
			initializeDefaultPreferences();
		}
	}
	
	public boolean getShowClassName() {
		return preferences.getBoolean(SHOW_CLASSNAME, true);		
	}
	
	public boolean getShowParameters() {
		return preferences.getBoolean(SHOW_PARAMETERS, true);	
	}
	
	/**
	 * The true fallback applies only when no value is stored; once the defaults are seeded, this
	 * key holds false.
	 */
	public boolean getShowPackageName() {
		return preferences.getBoolean(SHOW_PACKAGENAME, true);		
	}
	
	public boolean getShowCumulativeSelf() {
		return preferences.getBoolean(SHOW_CUMULATIVE_SELF, false);			
	}
	public boolean getShowCumulativeTree() {		
		return preferences.getBoolean(SHOW_CUMULATIVE_TREE, false);		
	}
	
	/**
	 * The node comes from the ProfilingPreferenceInitializer singleton.
	 */
	protected Preferences instantiatePreferences() {
		return ProfilingPreferenceInitializer.getInstance().getPreferences();
	}
	
	/**
	 * Writes the same five values as initializeDefaultPreferences but not the marker;
	 * ProfilingPreferenceInitializer calls it to seed its node.
	 */
	public static void initializeDefaults(Preferences preferences){
		preferences.putBoolean(SHOW_CLASSNAME, true);
		preferences.putBoolean(SHOW_PACKAGENAME, false);
		preferences.putBoolean(SHOW_PARAMETERS, false);
		preferences.putBoolean(SHOW_CUMULATIVE_SELF, false);
		preferences.putBoolean(SHOW_CUMULATIVE_TREE, false);
	}
		
	public void initializeDefaultPreferences() {
		preferences.putInt("defaultPreference", 100);
		preferences.putBoolean(SHOW_CLASSNAME, true);
		preferences.putBoolean(SHOW_PACKAGENAME, false);
		preferences.putBoolean(SHOW_PARAMETERS, false);
		preferences.putBoolean(SHOW_CUMULATIVE_SELF, false);
		preferences.putBoolean(SHOW_CUMULATIVE_TREE, false);
	}
}
