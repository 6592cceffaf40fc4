/*
 * Ties the enablement check box to the displayer enablement properties held by
 * CoreDisplayersPreferenceInitalizer, so loading and storing the box reads and changes whether
 * this displayer is enabled.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences.composites;

import com.ibm.java.diagnostics.visualizer.coredisplayers.CoreDisplayersPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.properties.ExtensionEnablementProperties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches one displayer (one tab of the editor) on or off.
 */
public class DisplayerEnablementValidatingComposite extends ExtensionEnablementValidatingComposite {

	public DisplayerEnablementValidatingComposite(IConfigurationElement element, Composite parent) {
		super(element, parent);
	}

	protected ExtensionEnablementProperties getEnablementProperties() {
		return CoreDisplayersPreferenceInitalizer.getInstance().getDisplayerEnablementProperties();
	}
}
