package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.CoreDisplayersPreferenceInitalizer;

import java.util.prefs.Preferences;

/**
 * Preferences for the TabbedData.
 *
 */
 public class TabbedDataPreferenceHelper extends PreferencesHelper {
	/**
	 * Preference key for the separator used when saving table data.
	 */
	 public static final String SEPARATOR = "TabbedDataPreferenceHelper.class LineThickness"; //$NON-NLS-1$
	 private static final String DEFAULT_SEPARATOR = ", "; //$NON-NLS-1$

	 public TabbedDataPreferenceHelper() {
		super();
		instantiatePreferences();

		// Initialize default preferences
		if (preferences.getInt("defaultPreference", -1) == -1) { //$NON-NLS-1$
			initializeDefaultPreferences();
		}
	}

	/**
	 * The returned value is ignored in the constructor; this relies on the preferences field being
	 * set by the superclass.
	 */
	protected Preferences instantiatePreferences() {
		return CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}

	/**
	 * @return the separator placed between values when saving table data
	 */
	 public String getSeparator() {
		// The default separator is used whenever the key is absent.
		String val = preferences.get(SEPARATOR, DEFAULT_SEPARATOR);
		return val;
	}

	public static void initializeDefaults(Preferences preferences) {
		preferences.put(SEPARATOR, DEFAULT_SEPARATOR);
	}

	public void initializeDefaultPreferences() {
		preferences.putInt("defaultPreference", 100); //$NON-NLS-1$
		preferences.put(SEPARATOR, DEFAULT_SEPARATOR);
	}
}
