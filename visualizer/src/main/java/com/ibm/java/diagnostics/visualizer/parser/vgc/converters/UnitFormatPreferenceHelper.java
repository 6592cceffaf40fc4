/*
 * Reads the custom date format settings from the extension's shared preference store. Building an
 * instance first seeds default values into that store, once per store, and the getters then read
 * whatever the store holds.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.DefaultExtensionsPreferenceInitializer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

/**
 * Reads the date format preference values
 */
public class UnitFormatPreferenceHelper {
    
    /**
     * Every instance uses the same preference store, taken from the initializer's singleton.
     */
    private SmartPreferences preferences = DefaultExtensionsPreferenceInitializer.getInstance().getPreferences();
    
    public static final String DATE_FORMAT = "UnitFormatPreferenceHelperDateFormat"; //$NON-NLS-1$
    public static final String ENABLE_DATE_FORMAT = "UnitFormatPreferenceHelperEnableDateFormat"; //$NON-NLS-1$
    public static final String DATE_FORMAT_DEFAULT = ""; //$NON-NLS-1$
    public static final boolean ENABLE_DATE_FORMAT_DEFAULT = false;
    public static final String TEST_VALUE = "UnitFormatPreferencehelper.test"; //$NON-NLS-1$
    
    public  UnitFormatPreferenceHelper(){
        initializeDefaults(preferences);
    }

    public String getDateFormat(){
        return preferences.getString(DATE_FORMAT);
    }
    
    public boolean isCustomDateFormatEnabled(){
        return preferences.getBoolean(ENABLE_DATE_FORMAT);
    }
    
    public static void initializeDefaults(SmartPreferences preferences) {
        // Defaults are written only while TEST_VALUE reads -1. Storing another value there marks
        // the store as seeded, so later constructions leave the user's settings alone.
        if (preferences.getInt(TEST_VALUE) == -1){
            preferences.setValue(TEST_VALUE, 5);
            preferences.setValue(ENABLE_DATE_FORMAT, ENABLE_DATE_FORMAT);
            preferences.setValue(DATE_FORMAT, DATE_FORMAT_DEFAULT);
        }
        
 
    }
}
