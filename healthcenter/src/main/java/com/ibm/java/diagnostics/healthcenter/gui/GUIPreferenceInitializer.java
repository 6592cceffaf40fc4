/*
 * Supplies the preference node name for this bundle's GUI preferences and seeds that node's
 * defaults with the recent-folders settings. getInstance builds one shared instance on its first
 * call and returns it after that.
 */
package com.ibm.java.diagnostics.healthcenter.gui;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterGuiPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.gui.util.RecentFoldersPreferencesHelper;

import org.osgi.service.prefs.Preferences;

public class GUIPreferenceInitializer extends HealthCenterGuiPreferenceInitializer {

	static HealthCenterGuiPreferenceInitializer instance = null;
	
	public static HealthCenterGuiPreferenceInitializer getInstance() {
		if (instance == null) {
			instance = new GUIPreferenceInitializer();
		}
		return instance;
	}

	private final static String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.gui"; //$NON-NLS-1$ 

	@Override
	protected String getNodeName() {
		return NODE_NAME;
	}

	public void initializeDefaultPreferences() {
		Preferences prefs = getDefaultPreferences();
		// getDefaultPreferences can yield null, and then no defaults are written.
		if (prefs != null) {
			RecentFoldersPreferencesHelper.initializeDefaults(prefs);	
		}
	}

}
