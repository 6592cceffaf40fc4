/*
 * Ties the enablement check box to the parser enablement properties from
 * ExtensionEnablementPropertiesImpl, so loading the box shows whether the parser is enabled and
 * storing it switches the parser on or off.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences.composites;

import com.ibm.java.diagnostics.visualizer.impl.properties.ExtensionEnablementPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.properties.ExtensionEnablementProperties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches one parser on or off.
 */
public class ParserEnablementValidatingComposite extends ExtensionEnablementValidatingComposite {

	public ParserEnablementValidatingComposite(IConfigurationElement element, Composite parent) {
		super(element, parent);
	}

	protected ExtensionEnablementProperties getEnablementProperties() {
		return ExtensionEnablementPropertiesImpl.getParserEnablementProperties();
	}
}
