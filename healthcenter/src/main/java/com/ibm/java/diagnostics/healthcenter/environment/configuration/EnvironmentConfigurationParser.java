/*
 * Supplies the environment subsystem's configurable elements, its label and its configuration file
 * tag to the SourceConfigurationParser base through three overrides.
 */
package com.ibm.java.diagnostics.healthcenter.environment.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class EnvironmentConfigurationParser extends
		SourceConfigurationParser {
	


	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		// A new set is built on every call. It holds four elements: the subsystem switch, which
		// reuses the command string and labels of the SUBSYSTEM constant, and three dump
		// capabilities with literal labels.
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		
		
		set.add(new EnvironmentConfigurableElement("environment_subsystem",
				EnvironmentLabels.CAPABILITY_SUBSYSTEM_LABEL,
				EnvironmentLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION,
				false));


		set.add(new EnvironmentConfigurableElement("capability.dump.heap",
				"Heap label",
				"Heap description",
				false));
		set.add(new EnvironmentConfigurableElement("capability.dump.system",
				"System label",
				"System description",
				false));
		set.add(new EnvironmentConfigurableElement("capability.dump.java",
				"Java label",
				"Java description",
				false));
		
		return set;
	}

	@Override
	protected String getSubsystemLabel() {
		return EnvironmentLabels.ENVIRONMENT_LABEL;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser#getConfigurationFileTag()
	 */
	@Override
	protected String getConfigurationFileTag() {
		return "EnvironmentSource";
	}


	
}
