/*
 * Supplies SmartPreferences objects for the node path that a subclass returns from getNodeName;
 * both getters build a new object each call.
 */
package com.ibm.java.diagnostics.visualizer.impl.preferences;

public abstract class GCAndMemoryVisualizerPreferenceInitializer {

	public SmartPreferences getPreferences(){
		return new SmartPreferences(getNodeName());
	}

	protected SmartPreferences getDefaultPreferences(){
		return new SmartPreferences(getNodeName());
	}

	
	protected abstract String getNodeName();

}
