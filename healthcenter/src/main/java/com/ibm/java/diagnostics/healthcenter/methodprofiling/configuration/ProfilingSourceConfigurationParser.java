/*
 * Supplies the profiling specifics to SourceConfigurationParser: the configuration-file tag, the
 * subsystem label and the set of elements to configure.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class ProfilingSourceConfigurationParser extends SourceConfigurationParser {


	protected String getConfigurationFileTag() {
		return "TRACE"; //$NON-NLS-1$
	}

	protected String getSubsystemLabel() {
		return ProfilingLabels.DATA_LABEL;
	}

	/**
	 * Builds a new set on each call that holds only ALL, so STACK_TRACES is not returned here.
	 */
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(ProfilingConfigurableElement.ALL);
		return set;
	}


}
