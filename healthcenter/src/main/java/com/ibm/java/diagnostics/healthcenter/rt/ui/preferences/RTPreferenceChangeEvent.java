/*
 * Carries the preferences changed by one OK action as old and new text values keyed by preference
 * id.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import java.util.HashMap;

public class RTPreferenceChangeEvent {
	
	HashMap<String, String> oldValues = new HashMap<String, String>();
	HashMap<String, String> newValues = new HashMap<String, String>();
	
	public RTPreferenceChangeEvent() {
		super();
	}
	
	/**
	 * Adding the same id again overwrites both earlier values.
	 */
	public void addChangedPreference(String id, String oldValue, String newValue) {
		oldValues.put(id, oldValue);
		newValues.put(id, newValue);
	}
	
	/**
	 * Returns null for an id that was not changed.
	 */
	public String getOldValue(String id) {
		return oldValues.get(id);
	}
	
	public String getNewValue(String id) {
		return newValues.get(id);
	}
}
