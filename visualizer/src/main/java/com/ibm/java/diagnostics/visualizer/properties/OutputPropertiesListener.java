/*
 * Single-method callback that receives an event carrying the OutputProperties whose change raised
 * it.
 */
package com.ibm.java.diagnostics.visualizer.properties;

/**
 * Listener for OutputProperties
 *
 */
public interface OutputPropertiesListener {
	void outputPropertiesChanged(OutputPropertiesChangedEvent evt);
}
