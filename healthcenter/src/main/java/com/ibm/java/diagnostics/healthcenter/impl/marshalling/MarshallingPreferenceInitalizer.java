/*
 * Supplies default preferences for the marshalling node. Constructing an instance writes the data
 * storage and new connection defaults into the Preferences object from getPreferences, and
 * getInstance hands out one lazily created shared instance.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.HealthCenterPreferenceInitializer;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataStoragePreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.NewConnectionPreferenceHelper;

import java.util.prefs.Preferences;

public class MarshallingPreferenceInitalizer extends HealthCenterPreferenceInitializer {

	static HealthCenterPreferenceInitializer instance = null;

	public static HealthCenterPreferenceInitializer getInstance() {
		// Created on the first call and reused on every later call.
		if(instance == null) {
			instance = new MarshallingPreferenceInitalizer();
		}
		return instance;
	}
	
    private static final String NODE_NAME = "com.ibm.java.diagnostics.healthcenter.marshalling.impl"; //$NON-NLS-1$

    /**
     * Create a new instance
     */
	public MarshallingPreferenceInitalizer() {
		super();
		initializeDefaultPreferences();
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeDefaultPreferences() {
        // When no Preferences object is available, both helpers are skipped and no defaults are
        // written.
        Preferences defaults = getPreferences();
        if (defaults != null) {
        	DataStoragePreferenceHelper.initializeDefaults(defaults);
        	NewConnectionPreferenceHelper.initializeDefaults(defaults);
        }
    }
   
	protected String getNodeName() {
		return NODE_NAME;
	}
	

}
