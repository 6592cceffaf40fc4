/*
 * Declares the profiling option for the nodejs parser as one shared constant, reusing the general
 * subsystem label and description with its own parameter string and invert set to false.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.configuration.nodejs;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;

public class ProfilingConfigurableElement extends ConfigurableElement {

	public static final ProfilingConfigurableElement ALL = new ProfilingConfigurableElement("profiling_node_subsystem",  ProfilingLabels.CAPABILITY_SUBSYSTEM_LABEL, ProfilingLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);
	

	protected ProfilingConfigurableElement(String parameterString, String label, String description, boolean invert) {
		super(parameterString, label, description, invert);
	}
	
}
