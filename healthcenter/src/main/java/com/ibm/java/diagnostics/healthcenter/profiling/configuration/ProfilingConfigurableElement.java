/*
 * Declares the profiling options as shared constants, each handing a parameter string, label,
 * description and invert flag to ConfigurableElement.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;

public class ProfilingConfigurableElement extends ConfigurableElement {

	/**
	 * Of the two constants, only this one passes true for invert; how that flag is applied is left
	 * to ConfigurableElement.
	 */
	public static final ProfilingConfigurableElement STACK_TRACES = new ProfilingConfigurableElement("j9jit.16",  ProfilingLabels.LOW_OVERHEAD_MODE, ProfilingLabels.LOW_OVERHEAD_MODE_DESCRIPTION, true);
	public static final ProfilingConfigurableElement ALL = new ProfilingConfigurableElement("profiling_subsystem",  ProfilingLabels.CAPABILITY_SUBSYSTEM_LABEL, ProfilingLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);

	protected ProfilingConfigurableElement(String parameterString, String label, String description, boolean invert) {
		super(parameterString, label, description, invert);
	}
	
}
