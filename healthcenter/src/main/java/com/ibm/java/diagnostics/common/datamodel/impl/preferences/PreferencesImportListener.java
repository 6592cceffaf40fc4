package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

/**
 * An interface that can be implemented by classes that would like to perform 
 * operations on a Preferences import. 
 * 
 *
 */
public interface PreferencesImportListener {
	/**
	 * Perform operations on the Preferences import.
	 */
	public void preferenceChange();
}
