/*
 * Reads and seeds the display settings for the real-time graphs: histogram bucket count, omitting
 * empty buckets, logarithmic scales for histogram and plot views, and the number of outliers
 * shown. Values come from the display initializer's preferences. The fallback in each getter
 * equals the seeded default, so a missing key reads the same as a freshly initialised one.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.rt.RTDisplayPreferenceInitializer;

import java.util.prefs.Preferences;

/**
 * Maps values onto the users preferences for the display. Currently,
 * all of these preferences are for graphing.
 */
public class RTDisplayPreferenceHelper extends PreferencesHelper {

	public static void initializeDefaults(Preferences preferences) {
		// Key names are case-sensitive: "Histogram.divisions" and "histogram.showlogarithmic"
		// differ in case, and the page and getters must use the same spelling.
		preferences.putInt("Histogram.divisions", 50);
		preferences.putBoolean("Histogram.omitempty", true);
		preferences.putBoolean("Plotview.showlogarithmic", false);
		preferences.putBoolean("histogram.showlogarithmic", false);
		preferences.putInt("Plotview.outliers", 5);
	}
	
	/**
	 * Keep in step with initializeDefaults; both write the same five values.
	 */
	@Override
	public void initializeDefaultPreferences() {
		preferences.putInt("Histogram.divisions", 50);
		preferences.putBoolean("Histogram.omitempty", true);
		preferences.putBoolean("Plotview.showlogarithmic", false);
		preferences.putBoolean("histogram.showlogarithmic", false);
		preferences.putInt("Plotview.outliers", 5);
	}

	/**
	 * No range is enforced here; limits are set only by the page's input fields.
	 */
	public int getHistogramBuckets() {
		return preferences.getInt("Histogram.divisions", 50);
	}

	@Override
	protected Preferences instantiatePreferences() {
		return RTDisplayPreferenceInitializer.getInstance().getPreferences();
	}
	
	public boolean isHistogramViewLogarithmic() {
		return preferences.getBoolean("histogram.showlogarithmic", false);
	}
	
	public boolean isPlotviewLogarithmic() {
		return preferences.getBoolean("Plotview.showlogarithmic", false);
	}

	public boolean omitEmptyBucketsInHistogram() {
		return preferences.getBoolean("Histogram.omitempty", true);
	}
	
	public int numberOfOutliers() {
		return preferences.getInt("Plotview.outliers", 5);
	}
}
