/*
 * Reads two boolean display switches from the core-displayer preference store and writes their
 * defaults. The initializer calls initializeDefaults only while the line-thickness preference
 * still reads -1.
 */
package com.ibm.java.diagnostics.visualizer.coredisplayers;

import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

public class DisplayerPreferenceHelper {

	/**
	 * Fetched per instance from the singleton initializer, whose first construction seeds defaults
	 * before this read.
	 */
	private SmartPreferences preferences = CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	
	public static final String ENABLE_HOVERS = "DisplayerPreferenceHelperEnableHovers";
	public static final String ENABLE_FILE_VIEWER = "DisplayerPreferenceHelperEnableFileViewer";
	
	public static final boolean ENABLE_HOVERS_DEFAULT = true;
	public static final boolean ENABLE_FILE_VIEWER_DEFAULT = true;
	
	public boolean isHoverEnabled() {
		return preferences.getBoolean(ENABLE_HOVERS);
	}

	public boolean isFileViewerEnabled() {
		return preferences.getBoolean(ENABLE_FILE_VIEWER);
	}
	
	/**
	 * Overwrites both keys unconditionally, so any stored user choice is replaced.
	 */
	public static void initializeDefaults(SmartPreferences preferences) {
		preferences.setValue(ENABLE_HOVERS, ENABLE_HOVERS_DEFAULT);
		preferences.setValue(ENABLE_FILE_VIEWER, ENABLE_FILE_VIEWER_DEFAULT);
	}

	
}
