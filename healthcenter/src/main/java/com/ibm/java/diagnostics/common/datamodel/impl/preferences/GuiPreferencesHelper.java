package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

/**
 * Helper class to handle Preferences passed to a specific 
 * GUI. 
 * 
 *
 */
public abstract class GuiPreferencesHelper {
	/**
	 * The SmartPreferences object associated with this GUI.
	 */
	protected final SmartPreferences preferences;

	/**
	 * Construct an object to handle GUI preferences.
	 */
	public GuiPreferencesHelper() {
		// The subclass override of instantiatePreferences runs before the subclass's own fields
		// are initialised, so it must not rely on them.
		preferences = instantiatePreferences();
	}

	/**
	 * Provide a SmartPreferences node which will be used to store this GUI's preferences.
	 * 
	 * @return a SmartPreferences object.
	 */
	protected abstract SmartPreferences instantiatePreferences();

	/**
	 * Obtain the SmartPreferences object that handles this GUI's preferences.
	 * 
	 * @return a SmartPreferences object.
	 */
	public SmartPreferences getPreferences() {
		return preferences;
	}
}
