/*
 * Provides the preference node path used for storing the template list, together with a shared
 * instance created on first use. TemplateList reads its preferences from that instance.
 */
package com.ibm.java.diagnostics.visualizer.impl.templates;

import com.ibm.java.diagnostics.visualizer.impl.preferences.GCAndMemoryVisualizerPreferenceInitializer;

/**
 * Initializes preferences which are used to specify aspects of the GC and Memory Visualizer's behavior
 *
 */
public class TemplateListPreferenceInitalizer extends GCAndMemoryVisualizerPreferenceInitializer{

	private static GCAndMemoryVisualizerPreferenceInitializer instance = null;

	private static final String NODE_NAME = "com/ibm/java/diagnostics/visualizer/state/templates";
	
	public static GCAndMemoryVisualizerPreferenceInitializer getInstance() {
		// Created on the first call and the same object is returned on later calls.
		if (instance==null) {
			instance =  new TemplateListPreferenceInitalizer();
		}	
		return instance;
	}

	public TemplateListPreferenceInitalizer() {
		initializeDefaultPreferences();
	}
	
	/**
	 * Sets no defaults of its own, although the constructor still calls it.
	 */
	public void initializeDefaultPreferences() {
	}

	@Override
	protected String getNodeName() {
		// Fixed node path that this initializer reports for the template preferences.
		return NODE_NAME;
	}
};
