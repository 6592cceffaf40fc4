package com.ibm.java.diagnostics.healthcenter.gui.viewers;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;

import java.util.prefs.Preferences;

public class DisplayerPreferenceHelper extends PreferencesHelper {

	/**
	 * Class.toString() prefixes "class ", so the key is "class " followed by the fully qualified
	 * class name, then "EnableHovers".
	 */
	public static final String ENABLE_HOVERS = DisplayerPreferenceHelper.class + "EnableHovers";
	
	public DisplayerPreferenceHelper() {
		super();
	}
	
	/**
	 * Indicates whether hovers should be enabled in graphs
	 * @return boolean indicating whether hovers should be enabled
	 */
	public boolean isHoverEnabled() {
		// Hovers are on when the preference has never been stored.
		return preferences.getBoolean(ENABLE_HOVERS, true);
	}

	/**
	 * Initializes default preferences
	 * @param preferences
	 */
	public static void initializeDefaults(Preferences preferences){
		preferences.putBoolean(ENABLE_HOVERS, true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		preferences.putBoolean(ENABLE_HOVERS, true);
	}
}
