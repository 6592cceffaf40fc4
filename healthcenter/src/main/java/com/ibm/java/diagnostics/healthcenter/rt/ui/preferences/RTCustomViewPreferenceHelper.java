/*
 * Holds one string preference, the location of a custom view store, in the preferences supplied by
 * the custom view initializer singleton. The static and instance default methods both reset it to
 * an empty string, and the getter falls back to the same value when nothing is stored.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.rt.RTCustomViewPreferenceInitializer;

import java.util.prefs.Preferences;

public class RTCustomViewPreferenceHelper extends PreferencesHelper {

	private static final String CUSTOM_PREFERENCE_STORE = "";

	private static final String EMPTY_STRING = "";

	public RTCustomViewPreferenceHelper() {
		super();
	}
	
	/**
	 * Writes the default into any node passed in, so the initializer can seed it before a helper
	 * exists.
	 */
	public static void initializeDefaults(Preferences preferences) {
		preferences.put(CUSTOM_PREFERENCE_STORE, EMPTY_STRING);
	}
	
	@Override
	public void initializeDefaultPreferences() {
		preferences.put(CUSTOM_PREFERENCE_STORE, EMPTY_STRING);
	}
	
	public String getCustomStore() {
		return preferences.get(CUSTOM_PREFERENCE_STORE, EMPTY_STRING);
	}
	
	@Override
	protected Preferences instantiatePreferences() {
		return RTCustomViewPreferenceInitializer.getInstance().getPreferences();
	}

	/**
	 * Writes the location as given, with no trimming or checking.
	 */
	public void setCustomStore(String location) {
		preferences.put(CUSTOM_PREFERENCE_STORE, location);
	}

}
