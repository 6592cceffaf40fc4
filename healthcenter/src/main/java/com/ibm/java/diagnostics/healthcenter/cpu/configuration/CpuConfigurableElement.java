/*
 * Defines a configurable element for the CPU subsystem, passing its command, label, description
 * and reversed flag unchanged to the superclass.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;

@SuppressWarnings("nls")
public class CpuConfigurableElement extends ConfigurableElement {

	/**
	 * The one shared instance in this class, with command "cpu_subsystem" and the reversed flag
	 * off.
	 */
	public static final ConfigurableElement ALL = new CpuConfigurableElement(
			"cpu_subsystem",
			CpuLabels.CAPABILITY_SUBSYSTEM_LABEL,
			CpuLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);

	protected CpuConfigurableElement(String command, String label,
			String description, boolean isReversed) {
		super(command, label, description, isReversed);
	}

}
