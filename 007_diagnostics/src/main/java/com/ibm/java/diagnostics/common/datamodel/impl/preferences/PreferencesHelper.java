package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

import java.util.prefs.Preferences;

/**
 * Base of the preference helpers: holds the preference node that the subclass supplies and writes
 * the subclass's defaults.
 */
public abstract class PreferencesHelper {

	protected Preferences preferences;

	public PreferencesHelper() {
		preferences = instantiatePreferences();
	}

	/**
	 * @return the preference node the helper reads and writes
	 */
	protected abstract Preferences instantiatePreferences();

	public abstract void initializeDefaultPreferences();
}
