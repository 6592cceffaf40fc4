/*
 * Node.js variant of the profiling source configuration parser. It uses its own file tag and the
 * same subsystem label as the Java variant.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.configuration.nodejs;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class ProfilingSourceConfigurationParser extends SourceConfigurationParser {


	protected String getConfigurationFileTag() {
		return "profiling_node"; //$NON-NLS-1$
	}

	protected String getSubsystemLabel() {
		return ProfilingLabels.DATA_LABEL;
	}

	/**
	 * ALL here is the constant from the nodejs package's ProfilingConfigurableElement, not the one
	 * in the parent configuration package.
	 */
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(ProfilingConfigurableElement.ALL);
		return set;
	}


}
