package com.ibm.java.diagnostics.healthcenter.vmControl.data;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;

/**
 * This class defines the information for a tracepoint configurable element.
 */
public class TraceConfigurableElement extends ConfigurableElement
{
	/**
	 * Protected constructor.
	 * 
	 * @param command The text to present in the command view
	 * @param label The text to present the dialog box prompt
	 * @param description The text to present the dialog box description
	 */
	protected TraceConfigurableElement(String command, String label, String description)
	{
		// The fourth argument is always false for tracepoint elements.
		super(command, label, description, false);
	}
}
