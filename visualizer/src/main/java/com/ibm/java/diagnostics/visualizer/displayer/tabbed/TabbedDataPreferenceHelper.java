/*
 * Reads two display settings, a separator string and a date-first flag, from the shared
 * core-displayers preference store. It also writes their defaults, a comma and false.
 * initializeDefaults is static and fills whatever store it is given, while the getters read the
 * store captured when the object is constructed.
 */
package com.ibm.java.diagnostics.visualizer.displayer.tabbed;

import com.ibm.java.diagnostics.visualizer.coredisplayers.CoreDisplayersPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

public class TabbedDataPreferenceHelper {
	private SmartPreferences preferences;
	
	public TabbedDataPreferenceHelper() {
		preferences = CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}

	/**
	 * Key under which the separator string is stored.
	 */
	public static final String SEPARATOR = "TabbedDataPreferenceHelperLineThickness";
	public static final String DATEFIRST = "TabbedDataPreferenceHelperDisplayDateFirst";
	public static final String SEPARATOR_DEFAULT = ",";
	public static final boolean DATEFIRST_DEFAULT = false;
	
	public String getSeparator(){
		return preferences.getString(SEPARATOR);
	}
	public static void initializeDefaults(SmartPreferences pref) {
		pref.setValue(SEPARATOR, SEPARATOR_DEFAULT);
		pref.setValue(DATEFIRST, DATEFIRST_DEFAULT);	
	}
	public boolean getDateFirst(){
		return preferences.getBoolean(DATEFIRST);
	}
}
