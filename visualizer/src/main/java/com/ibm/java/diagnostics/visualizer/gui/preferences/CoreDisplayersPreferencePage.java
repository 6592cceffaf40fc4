package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.coredisplayers.CoreDisplayersPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

/**
 * Abstract superclass of preference pages that have their own properties
 */
public abstract class CoreDisplayersPreferencePage extends GCAndMemoryVisualizerPreferencePage {

	protected CoreDisplayersPreferencePage() {
		// NOP
	}
	
	/**
	 * Pages of this kind read and write the single core displayers preference store, not a store
	 * of their own.
	 */
	protected SmartPreferences instantiatePreferences() {
		return CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}

}
