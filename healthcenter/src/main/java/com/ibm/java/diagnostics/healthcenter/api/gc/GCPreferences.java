/*
 * Reads and writes five GC summary thresholds as ints in a Preferences node that is fetched from
 * the MarshallingPreferenceInitalizer singleton on every call, so all instances share the same
 * stored values. Constructing an instance calls setDefaults, which overwrites whatever is stored
 * with the values from GCDefaultPreferencesImpl, so thresholds must be set after construction.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc;

import com.ibm.java.diagnostics.healthcenter.api.gc.impl.GCDefaultPreferencesImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallingPreferenceInitalizer;

import java.util.prefs.Preferences;

public class GCPreferences {
	
	/**
	 * Because setDefaults runs here, creating a second instance resets any thresholds changed
	 * through the first.
	 */
	public GCPreferences() {
		setDefaults();
	}

	public int getLowOccupancyThreshold() {
		// The second argument of getInt is returned only when the key is absent; after
		// construction the key has been written, so the GCDefaultPreferencesImpl value applies
		// instead.
		return getPreferences().getInt("SummarisingPostProcessorPreferenceHelper.classLowOccupancyThreshold", 40);
	}
	
	public int getHighOccupancyThreshold() {
		return getPreferences().getInt("SummarisingPostProcessorPreferenceHelper.classHighOccupancyThreshold", 70);
	}
	
	public int getPauseLengthThreshold() {
		return getPreferences().getInt("SummarisingPostProcessorPreferenceHelper.classPauseThreshold", 5000);
	}
	
	public int getCompactionPercentageThreshold() {
		return getPreferences().getInt("SummarisingPostProcessorPreferenceHelper.classCompactFractionThreshold", 15);
	}
	
	public int getSystemGCPercentageThreshold() {
		return getPreferences().getInt("SummarisingPostProcessorPreferenceHelper.classSystemGCFractionThreshold", 10);
	}

	/**
	 * Values are stored as given with no range check, and each setter's key must match its
	 * getter's string exactly.
	 */
	public void setLowOccupancyThreshold(int value) {
		getPreferences().putInt("SummarisingPostProcessorPreferenceHelper.classLowOccupancyThreshold", value);
	}

	public void setHighOccupancyThreshold(int value) {
		getPreferences().putInt("SummarisingPostProcessorPreferenceHelper.classHighOccupancyThreshold", value);
	}

	public void setPauseLengthThreshold(int ms) {
		getPreferences().putInt("SummarisingPostProcessorPreferenceHelper.classPauseThreshold", ms);
	}

	public void setCompactionPercentageThreshold(int value) {
		getPreferences().putInt("SummarisingPostProcessorPreferenceHelper.classCompactFractionThreshold", value);
	}

	public void setSystemGCPercentageThreshold(int value) {
		getPreferences().putInt("SummarisingPostProcessorPreferenceHelper.classSystemGCFractionThreshold", value);
	}
	
	public void setDefaults() {
		GCDefaultPreferencesImpl defaults = new GCDefaultPreferencesImpl();
		
		setLowOccupancyThreshold(defaults.getDefaultLowOccupancyThreshold());
		setHighOccupancyThreshold(defaults.getDefaultHighOccupancyThreshold());
		setPauseLengthThreshold(defaults.getDefaultPauseLengthThreshold());
		setCompactionPercentageThreshold(defaults.getDefaultCompactionPercentageThreshold());
		setSystemGCPercentageThreshold(defaults.getDefaultSystemGCPercentageThreshold());
	}
	
	private Preferences getPreferences() {
		Preferences prefs = MarshallingPreferenceInitalizer.getInstance().getPreferences();
		return prefs;
	}

}
