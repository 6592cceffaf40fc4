/*
 * Gives the GUI preference node name and writes the recent-folders defaults into the OSGi default
 * preference node. getInstance creates one shared instance on first use.
 */
package com.ibm.java.diagnostics.healthcenter.gui;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterGuiPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.gui.util.RecentFoldersPreferencesHelper;

import org.osgi.service.prefs.Preferences;

public class GUIPreferenceInitializer extends HealthCenterGuiPreferenceInitializer {
	static HealthCenterGuiPreferenceInitializer instance = null;

	private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.gui"; //$NON-NLS-1$
	
	public static HealthCenterGuiPreferenceInitializer getInstance() {
		if (instance == null) {
			instance = new GUIPreferenceInitializer();
		}
		
		return instance;
	}

	@Override
	protected String getNodeName() {
		return NODE_NAME;
	}

	public void initializeDefaultPreferences() {
		// Defaults go into the node from getDefaultPreferences; if that is null, nothing is
		// written.
		Preferences master = getDefaultPreferences();
		
		if(master != null) {
			RecentFoldersPreferencesHelper.initializeDefaults(master);
		}
	}
}
