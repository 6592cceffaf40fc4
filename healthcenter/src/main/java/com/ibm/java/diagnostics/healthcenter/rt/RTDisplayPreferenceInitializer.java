/*
 * Lazily created singleton that seeds the display default preferences:
 * initializeDefaultPreferences gets the Preferences object from the base class and, only when it
 * is not null, passes it to RTDisplayPreferenceHelper.initializeDefaults.
 */
package com.ibm.java.diagnostics.healthcenter.rt;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTDisplayPreferenceHelper;

import java.util.prefs.Preferences;

public class RTDisplayPreferenceInitializer extends HealthCenterPreferenceInitializer {

	/**
	 * Separate from the instance field of RTCustomViewPreferenceInitializer, so each class keeps
	 * its own singleton.
	 */
	static HealthCenterPreferenceInitializer instance = null;
	
	/**
	 * Identical to the node name in RTCustomViewPreferenceInitializer.
	 */
	private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.rt";
	
	/**
	 * Retrieve the singleton pattern static instance 
	 */
	public static HealthCenterPreferenceInitializer getInstance() {
		if (null==instance){
			instance = new RTDisplayPreferenceInitializer();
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
			RTDisplayPreferenceHelper.initializeDefaults(prefs);
		}		
	}

}
