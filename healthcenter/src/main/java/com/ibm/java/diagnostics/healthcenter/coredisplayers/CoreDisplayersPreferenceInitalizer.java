/*
 * Supplies the preferences node for the core displayers and seeds it with defaults for colours,
 * line plots and tabbed data.
 */
package com.ibm.java.diagnostics.healthcenter.coredisplayers;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.colours.Colours;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotPreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TabbedDataPreferenceHelper;

import java.util.prefs.Preferences;

public class CoreDisplayersPreferenceInitalizer extends HealthCenterPreferenceInitializer {
	
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	static HealthCenterPreferenceInitializer instance = null;
	
	private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.coredisplayers"; //$NON-NLS-1$

	@Override
	public void initializeDefaultPreferences() {
		Preferences defaults = this.getPreferences();
		// Defaults are written only when a preferences node is available; when it is null, nothing
		// is seeded.
		if (defaults != null){
			Colours.initializeDefaults(defaults);
			
		    LinePlotPreferenceHelper.initializeDefaults(defaults);
		    TabbedDataPreferenceHelper.initializeDefaults(defaults);
		}
	}
	
	public static HealthCenterPreferenceInitializer getInstance(){
		if (instance == null){
			instance = new CoreDisplayersPreferenceInitalizer();
		}
		return instance;
	}
	
	protected String getNodeName(){
		return NODE_NAME;
	}

}
