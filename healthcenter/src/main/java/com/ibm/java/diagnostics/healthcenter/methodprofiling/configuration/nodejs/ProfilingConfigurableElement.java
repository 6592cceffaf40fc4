/*
 * Node.js variant of the profiling configurable element, with a single non-reversed ALL constant
 * that uses its own command string.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.configuration.nodejs;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;

public class ProfilingConfigurableElement extends ConfigurableElement {

	public static final ProfilingConfigurableElement ALL = new ProfilingConfigurableElement("profiling_node_subsystem", ProfilingLabels.CAPABILITY_SUBSYSTEM_LABEL, ProfilingLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);
	
	
	protected ProfilingConfigurableElement(String command, String label, String description, boolean isReversed) {
		super(command, label, description, isReversed);

	}
}
