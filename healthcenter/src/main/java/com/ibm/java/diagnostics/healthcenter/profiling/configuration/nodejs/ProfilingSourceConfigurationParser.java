/*
 * Supplies the nodejs profiling settings that SourceConfigurationParser asks for: the single ALL
 * element from the nodejs package, the shared data label and the configuration file tag
 * "profiling_node".
 */
package com.ibm.java.diagnostics.healthcenter.profiling.configuration.nodejs;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class ProfilingSourceConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		// This ALL resolves to the nodejs package's own class, not the one in the parent
		// configuration package.
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(ProfilingConfigurableElement.ALL);
		return set;
	}

	@Override
	protected String getSubsystemLabel() {
		return ProfilingLabels.DATA_LABEL;
	}

	@Override
	protected String getConfigurationFileTag() {
		return "profiling_node";
	}

}
