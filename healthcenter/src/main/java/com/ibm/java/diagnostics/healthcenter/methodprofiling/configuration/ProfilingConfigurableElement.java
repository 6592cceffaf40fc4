/*
 * Defines the profiling configurable elements as constants. Each one passes a command string, a
 * label, a description and a reversed flag straight to ConfigurableElement.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;

public class ProfilingConfigurableElement extends ConfigurableElement {

	/**
	 * STACK_TRACES is marked reversed and ALL is not. Because the constructor is protected, code
	 * outside this package can create further instances only through subclasses.
	 */
	public static final ProfilingConfigurableElement STACK_TRACES = new ProfilingConfigurableElement("j9jit.16", ProfilingLabels.LOW_OVERHEAD_MODE, ProfilingLabels.LOW_OVERHEAD_MODE_DESCRIPTION, true);

	public static final ProfilingConfigurableElement ALL = new ProfilingConfigurableElement("profiling_subsystem", ProfilingLabels.CAPABILITY_SUBSYSTEM_LABEL, ProfilingLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);
	
	
	protected ProfilingConfigurableElement(String command, String label, String description, boolean isReversed) {
		super(command, label, description, isReversed);

	}
}
