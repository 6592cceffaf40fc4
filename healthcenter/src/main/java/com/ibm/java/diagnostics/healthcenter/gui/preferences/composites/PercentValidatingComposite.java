/*
 * Integer preference editor bounded to percentages, 0 through 100.
 */
package com.ibm.java.diagnostics.healthcenter.gui.preferences.composites;

import org.eclipse.swt.widgets.Composite;

public class PercentValidatingComposite extends IntegerValidatingComposite {

	public PercentValidatingComposite(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
		// With both bounds set, validation errors use the outside-range message naming 0 and 100.
		setMinimumValue(0);
		setMaximumValue(100);	// percentages between 0 and 100.
	}

}
