/*
 * Reads and writes data-storage settings (sliding-window truncation, the truncation window and run
 * interval, backing-store count, memory limit and backing-file use) as keys in a java.util.prefs
 * node. Every accessor fetches that node from MarshallingPreferenceInitalizer.getInstance() on
 * each call rather than caching it. Construction runs setDefaults, which overwrites four of these
 * keys, so custom values must be set after the object is created.
 */
package com.ibm.java.diagnostics.healthcenter.api;

import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDefaultPreferences;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallingPreferenceInitalizer;

import java.util.prefs.Preferences;

public class HealthCenterPreferences {

	/**
	 *  Applies the default preferences
	 */
	public HealthCenterPreferences() {
		// Runs on every construction, so creating another instance writes the defaults again over
		// any values stored earlier in the same node.
		setDefaults();

	}
	public void setSlidingWindowTruncation(boolean value) {
		getPreferences().putBoolean("DataStoragePreferenceHelper.classUseSlidingWindow", value);
	}

	public void setTruncationTimeWindow(int minutes) {
		getPreferences().putInt("DataStoragePreferenceHelper.classMinutesToKeep", minutes);
	}

	public void setBackingStoreCount(int count) {
		getPreferences().putInt("DataStoragePreferenceHelper.classmaxHCDToKeep", count);
	}

	public void setTruncationRunInterval(int seconds) {
		getPreferences().putInt("DataStoragePreferenceHelper.classTruncationJobRunInterval", seconds);
	}

	public boolean getSlidingWindowTruncation() {
		// The fallbacks here apply only when a key is absent from the node; after construction,
		// setDefaults has normally written these keys already.
		return getPreferences().getBoolean("DataStoragePreferenceHelper.classUseSlidingWindow", false);
	}

	public int getTruncationTimeWindow() {
		return getPreferences().getInt("DataStoragePreferenceHelper.classMinutesToKeep", 60);
	}

	public int getTruncationRunInterval() {
		return getPreferences().getInt("DataStoragePreferenceHelper.classTruncationJobRunInterval", 60);
	}
	
	/**
	 *  Writes the default values into the preference store
	 */
	public void setDefaults() {
		// This instance is discarded at once; only the static default getters are used afterwards.
		new HealthCenterDefaultPreferences();
		setSlidingWindowTruncation(HealthCenterDefaultPreferences.getDefaultSlidingWindowTruncation());
		setTruncationRunInterval(HealthCenterDefaultPreferences.getDefaultTruncationRunInterval());
		setTruncationTimeWindow(HealthCenterDefaultPreferences.getDefaultTruncationTimeWindow());
		// Backing-store count, memory limit and backing-file use are not reset here, so earlier
		// values for those keys stay in place.
		setMemoryRestictionEnabled(HealthCenterDefaultPreferences.getDefaultMemoryRestrictionEnabled());
	}
	/**
	 * Enables or disables memory restriction 
	 */
	public void setMemoryRestictionEnabled(boolean memoryRestrictionEnabled) {

		getPreferences().putBoolean("DataStoragePreferenceHelper.classuseMemorySizeLimit", memoryRestrictionEnabled);

	}
	/**
	 * @return true if memory restriction is enabled
	 */
	public boolean isMemoryRestictionEnabled() {
		return getPreferences().getBoolean("DataStoragePreferenceHelper.classuseMemorySizeLimit", true);
	}
	/**
	 * Stores the memory limit if it exceeds the default maximum.
	 * @param maxMemoryToUse the requested memory limit
	 * @return the limit that applies
	 */
	public long setMemoryRestriction(long maxMemoryToUse) {
		new HealthCenterDefaultPreferences();

		// Only requests above the default maximum are written. If the default were 100, a request
		// for 150 is stored and 150 is returned, while a request for 50 writes nothing and returns
		// 100. A smaller request therefore leaves any limit stored earlier untouched.
		if(maxMemoryToUse > HealthCenterDefaultPreferences.getDefaultMaxMemoryUse()) {
			getPreferences().putLong("DataStoragePreferenceHelper.classmaxMemoryUsage", maxMemoryToUse);
			return maxMemoryToUse;
		}	else {
			return HealthCenterDefaultPreferences.getDefaultMaxMemoryUse();
		}


	}
	/**
	 * @return memory to be used, or -1 if not set
	 */
	public long getMemoryRestriction() {
		// Returns -1 when the key is absent, which happens when no request to setMemoryRestriction
		// has ever exceeded the default.
		return getPreferences().getLong("DataStoragePreferenceHelper.classmaxMemoryUsage", -1L);
	}
	private Preferences getPreferences() {
		Preferences prefs = MarshallingPreferenceInitalizer.getInstance().getPreferences();
		return prefs;
	}
	/**
	 * Enables or disables the use of backing storage
	 */
	public void useBackingStorage(boolean value) {
		getPreferences().putBoolean("DataStoragePreferenceHelper.classUseBackingFile", value);

	}
}
