package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

import java.util.prefs.Preferences;

/**
 * Base of the preference helpers: holds the preference node that the subclass supplies and writes
 * the subclass's defaults.
 */
public class PreferencesHelper {

	protected Preferences preferences;

	public PreferencesHelper() {
		// Called from the constructor, so an override runs before the subclass's own field
		// initialisers and must not depend on those fields.
		preferences = instantiatePreferences();
	}

	/**
	 * @return the preference node the helper reads and writes; by default the user node of the
	 *         helper's package
	 */
	protected Preferences instantiatePreferences() {
		return Preferences.userNodeForPackage(getClass());
	}

	/**
	 * Writes the helper's default values; helpers whose defaults are written elsewhere keep this.
	 */
	public void initializeDefaultPreferences() {
	}

	public Preferences getPreferences() {
		return preferences;
	}
}
