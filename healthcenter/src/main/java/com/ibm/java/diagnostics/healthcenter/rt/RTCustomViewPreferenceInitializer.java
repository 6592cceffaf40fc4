/*
 * Lazily created singleton that seeds the custom-view default preferences:
 * initializeDefaultPreferences gets the Preferences object from the base class and, only when it
 * is not null, passes it to RTCustomViewPreferenceHelper.initializeDefaults.
 */
package com.ibm.java.diagnostics.healthcenter.rt;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTCustomViewPreferenceHelper;

import java.util.prefs.Preferences;

public class RTCustomViewPreferenceInitializer extends HealthCenterPreferenceInitializer {

	/**
	 * Holds this class's own singleton, separate from the same-named field in
	 * RTDisplayPreferenceInitializer.
	 */
	static HealthCenterPreferenceInitializer instance = null;
	
	/**
	 * Identical to the node name in RTDisplayPreferenceInitializer.
	 */
	private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.rt";
	
	/**
	 * Retrieve the singleton pattern static instance 
	 */
	public static HealthCenterPreferenceInitializer getInstance() {
		if (null==instance){
			instance = new RTCustomViewPreferenceInitializer();
		}
		return instance;
	}
	
	protected String getNodeName() {
		return NODE_NAME;
	}
	
 	/** {@inheritDoc} */
	@Override
	public void initializeDefaultPreferences() {
		Preferences prefs = getPreferences();
		
		// Only when a preferences object is available
		if (prefs!=null){
			
			// initialise the defaults
			RTCustomViewPreferenceHelper.initializeDefaults(prefs);
		}		
	}

}
