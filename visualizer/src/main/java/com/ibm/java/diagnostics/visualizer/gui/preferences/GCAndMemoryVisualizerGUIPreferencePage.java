/*
 * Binds subclass pages to the implementation-wide preference scope, which the base page fetches
 * once through instantiatePreferences and shares with every composite it loads.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

/**
 * Abstract superclass of preference pages that have their own properties
 */
public abstract class GCAndMemoryVisualizerGUIPreferencePage extends GCAndMemoryVisualizerPreferencePage {
	
	@Override
	protected SmartPreferences instantiatePreferences() {
		return GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
	}

}
