/*
 * Single-method callback that takes no arguments, so listeners learn of a change but get no
 * details.
 */
package com.ibm.java.diagnostics.visualizer.properties;

public interface UnitListener {
	void unitsChanged();
}
