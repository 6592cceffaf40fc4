/*
 * Reads and writes the data storage and truncation settings in the marshalling preferences. The
 * constructor loads those preferences into a static field shared by every instance, and writes all
 * nine defaults when the truncation interval key is absent; each getter then reads one key,
 * falling back to the same default constants. DataTruncationThread reads the interval from it, and
 * DataTruncationJob reads the memory limits and sliding window settings.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallingPreferenceInitalizer;

import java.util.prefs.Preferences;

/**
 * Provides the data storage and truncation preferences.
 */
public class DataStoragePreferenceHelper extends PreferencesHelper {

	public static final String TRUNCATION_JOB_RUN_INTERVAL = "DataStoragePreferenceHelper.classTruncationJobRunInterval";
	public static final String MINUTES_TO_KEEP = "DataStoragePreferenceHelper.classMinutesToKeep";
	public static final String USE_SLIDING_WINDOW = "DataStoragePreferenceHelper.classUseSlidingWindow";
	public static final String SIZE_OF_BACKING_FILE = "DataStoragePreferenceHelper.classSizeOfBackingFile";
	public static final String USE_BACKING_FILE = "DataStoragePreferenceHelper.classUseBackingFile";
	public static final String MAX_MEMORY_USAGE = "DataStoragePreferenceHelper.classmaxMemoryUsage";
	public static final String USE_MEMORY_SIZE_LIMIT = "DataStoragePreferenceHelper.classuseMemorySizeLimit";
	public static final String MAX_MEMORY_PERCENTAGE = "DataStoragePreferenceHelper.classmaxMemoryPercentage";
	public static final String MAX_HCD_TO_KEEP = "DataStoragePreferenceHelper.classmaxHCDToKeep";

	/**
	 * Percentage of Runtime.maxMemory that DataTruncationJob lets memory use exceed before
	 * truncating.
	 */
	private static final int DEFAULT_PERCENTAGE = 80;
	/**
	 * 200 * 1024 * 1024 = 209,715,200 bytes, the limit used only when the memory size limit flag
	 * is on.
	 */
	private static final int DEFAULT_MAX_MEMORY_USAGE = 200 * 1024 * 1024;
	/**
	 * Read as seconds by DataTruncationThread, so 15 becomes a 15,000 ms run interval.
	 */
	private static final int DEFAULT_TRUNCATION_JOB_RUN_INTERVAL = 15;
	/**
	 * Read as minutes by DataTruncationJob: 60 * 60 * 1000 = 3,600,000 ms of data kept behind the
	 * last connection update.
	 */
	private static final int DEFAULT_MINUTES_TO_KEEP = 60;
	private static final int DEFAULT_BACKING_FILE_SIZE = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_HCD_TO_KEEP = 5;

	/**
	 * Static and reassigned by every constructor call, so all instances read and write the most
	 * recently loaded preferences.
	 */
	protected static Preferences preferences = null;

	/**
	 * Sets up the preferences, writing the defaults if they have not been initialized yet.
	 */
	public DataStoragePreferenceHelper() {
		super();
		preferences = instantiatePreferences();
		// A missing interval key returns -1 and triggers writing all defaults; only this key is
		// checked, so any other missing key is left to the getters' fallback values.
		if (preferences.getInt(TRUNCATION_JOB_RUN_INTERVAL, -1) == -1) {
			initializeDefaultPreferences();
		}
	}

	/**
	 * @return the marshalling preferences.
	 */
	protected Preferences instantiatePreferences() {
		return MarshallingPreferenceInitalizer.getInstance().getPreferences();
	}

	public int getMaxMemoryUse() {
		// Bytes; DataTruncationJob compares this with data point memory use plus a 40 MB baseline.
		return preferences.getInt(MAX_MEMORY_USAGE, DEFAULT_MAX_MEMORY_USAGE);
	}

	public boolean useMaxMemoryLimit() {
		return preferences.getBoolean(USE_MEMORY_SIZE_LIMIT, false);
	}

	public int getMaxMemoryPercentage() {
		return preferences.getInt(MAX_MEMORY_PERCENTAGE, DEFAULT_PERCENTAGE);
	}

	public int getTruncationJobRunInterval() {
		return preferences.getInt(TRUNCATION_JOB_RUN_INTERVAL, DEFAULT_TRUNCATION_JOB_RUN_INTERVAL);
	}

	public int getMinutesToKeep() {
		return preferences.getInt(MINUTES_TO_KEEP, DEFAULT_MINUTES_TO_KEEP);
	}

	public boolean getUseSlidingWindowTruncation() {
		return preferences.getBoolean(USE_SLIDING_WINDOW, false);
	}

	public boolean useBackingFiles() {
		return preferences.getBoolean(USE_BACKING_FILE, true);
	}

	public int getBackingFileSize() {
		return preferences.getInt(SIZE_OF_BACKING_FILE, DEFAULT_BACKING_FILE_SIZE);
	}

	public int getMaxHCD() {
		return preferences.getInt(MAX_HCD_TO_KEEP, DEFAULT_MAX_HCD_TO_KEEP);
	}

	/**
	 * Writes the default values of all data storage preferences into the given preferences.
	 */
	public static void initializeDefaults(Preferences preferences) {

		// Writes the same nine values as initializeDefaultPreferences, but into the node passed in
		// rather than the static field, so it needs no instance.
		preferences.putInt(TRUNCATION_JOB_RUN_INTERVAL, DEFAULT_TRUNCATION_JOB_RUN_INTERVAL);
		preferences.putInt(MINUTES_TO_KEEP, DEFAULT_MINUTES_TO_KEEP);
		preferences.putBoolean(USE_SLIDING_WINDOW, false);
		preferences.putInt(SIZE_OF_BACKING_FILE, DEFAULT_BACKING_FILE_SIZE);
		preferences.putBoolean(USE_BACKING_FILE, true);
		preferences.putInt(MAX_HCD_TO_KEEP, DEFAULT_MAX_HCD_TO_KEEP);
		preferences.putInt(MAX_MEMORY_PERCENTAGE, DEFAULT_PERCENTAGE);
		preferences.putInt(MAX_MEMORY_USAGE, DEFAULT_MAX_MEMORY_USAGE);
		preferences.putBoolean(USE_MEMORY_SIZE_LIMIT, false);

	}

	/**
	 * Writes the default values of all data storage preferences into this helper's preferences.
	 */
	public void initializeDefaultPreferences() {

		preferences.putInt(TRUNCATION_JOB_RUN_INTERVAL, DEFAULT_TRUNCATION_JOB_RUN_INTERVAL);
		preferences.putInt(MINUTES_TO_KEEP, DEFAULT_MINUTES_TO_KEEP);
		preferences.putBoolean(USE_SLIDING_WINDOW, false);
		preferences.putInt(SIZE_OF_BACKING_FILE, DEFAULT_BACKING_FILE_SIZE);
		preferences.putBoolean(USE_BACKING_FILE, true);
		preferences.putInt(MAX_HCD_TO_KEEP, DEFAULT_MAX_HCD_TO_KEEP);
		preferences.putInt(MAX_MEMORY_PERCENTAGE, DEFAULT_PERCENTAGE);
		preferences.putInt(MAX_MEMORY_USAGE, DEFAULT_MAX_MEMORY_USAGE);
		preferences.putBoolean(USE_MEMORY_SIZE_LIMIT, false);

	}

}
