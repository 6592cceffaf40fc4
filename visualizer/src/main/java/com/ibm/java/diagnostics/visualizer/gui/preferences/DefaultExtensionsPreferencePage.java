/*
 * Supplies the default extensions' preference scope to subclass pages; the base page calls
 * instantiatePreferences once, caches it, and hands it to every registered composite.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.DefaultExtensionsPreferenceInitializer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

/**
 * Abstract superclass of preference pages that have their own properties
 */
public abstract class DefaultExtensionsPreferencePage extends GCAndMemoryVisualizerPreferencePage {

	protected DefaultExtensionsPreferencePage() {
		// NOP
	}
	
	protected SmartPreferences instantiatePreferences() {
		return DefaultExtensionsPreferenceInitializer.getInstance().getPreferences();
	}

}
