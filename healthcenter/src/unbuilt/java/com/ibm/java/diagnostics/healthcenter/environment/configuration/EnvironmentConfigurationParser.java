/*
 * Declares the configurable elements for the environment source: the subsystem itself plus heap,
 * system and Java dump capabilities. Each element is built with false as its last argument. It
 * also reports the subsystem label and the configuration file tag to the base parser.
 */
package com.ibm.java.diagnostics.healthcenter.environment.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class EnvironmentConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		// A HashSet keeps no insertion order, and whether duplicates collapse depends on how
		// ConfigurableElement defines equality.
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		// This id matches the capability id that MissingEnvironmentDataPostProcessor returns.
		set.add(new EnvironmentConfigurableElement("environment_subsystem", EnvironmentLabels.CAPABILITY_SUBSYSTEM_LABEL,
				EnvironmentLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false));
		
		// Dump capabilities
		set.add(new EnvironmentConfigurableElement("capability.dump.heap", "Heap label", "Heap description", false));
		set.add(new EnvironmentConfigurableElement("capability.dump.system", "System label", "System description", false));
		set.add(new EnvironmentConfigurableElement("capability.dump.java", "Java label", "Java description", false));
		return set;
	}

	@Override
	protected String getSubsystemLabel() {
		return EnvironmentLabels.ENVIRONMENT_LABEL;
	}

	@Override
	protected String getConfigurationFileTag() {
		return "EnvironmentSource";
	}

}
