/*
 * Reads and stores the separator used when table data is saved to a file. The values live in the
 * preferences object supplied by CoreDisplayersPreferenceInitalizer. The constructor writes the
 * default separator only when the "defaultPreference" flag is absent (read as -1), so a separator
 * the user changed is not overwritten later.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.CoreDisplayersPreferenceInitalizer;

import java.util.prefs.Preferences;

public class TabbedDataPreferenceHelper extends PreferencesHelper
{
	/**
	 * This constant is the preference key under which the separator is stored, not the separator
	 * text itself.
	 */
	public static final String SEPARATOR = "TabbedDataPreferenceHelper.class LineThickness"; //$NON-NLS-1$
	private static final String DEFAULT_SEPARATOR = ", "; //$NON-NLS-1$
	
	public TabbedDataPreferenceHelper()
	{
		super();
		instantiatePreferences();
		if(preferences.getInt("defaultPreference", -1) == -1) { //$NON-NLS-1$
			initializeDefaultPreferences();
		}
	}
	
	protected Preferences instantiatePreferences() {
		return CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}
	
	public String getSeparator()
	{ 
		return preferences.get(SEPARATOR, DEFAULT_SEPARATOR); 
	}
	
	public static void initializeDefaults(Preferences preferences)
	{
		preferences.put(SEPARATOR, DEFAULT_SEPARATOR);
	}
	
	@Override
	public void initializeDefaultPreferences()
	{
		// Any value other than -1 marks the defaults as already written; 100 is used here.
		preferences.putInt("defaultPreference", 100); // set flag to allow default value recognition //$NON-NLS-1$
		preferences.put(SEPARATOR, DEFAULT_SEPARATOR);
	}
}
