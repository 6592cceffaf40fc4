package com.ibm.java.diagnostics.visualizer.impl.preferences;

/**
 * Interface for listeners for changes in persisted preferences.
 */
public interface PreferencesImportListener {
	/**
	 * A <b>SmartPreferences<\b> object that this observes has changed.
	 */
	abstract public void preferenceChange();
}
