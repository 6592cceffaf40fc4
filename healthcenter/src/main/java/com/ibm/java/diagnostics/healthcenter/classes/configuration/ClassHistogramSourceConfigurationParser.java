/*
 * Plugs the class histogram settings into the shared SourceConfigurationParser by answering its
 * three hooks: which configurable elements exist, which tag names the section in a configuration
 * file, and which subsystem label it files them under.
 */
package com.ibm.java.diagnostics.healthcenter.classes.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class ClassHistogramSourceConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(ClassHistogramConfigurableElement.ALL);
		return set;
	}

	@Override
	protected String getConfigurationFileTag() {
		return "ClassHistogramSource";
	}

	@Override
	protected String getSubsystemLabel() {
		return "ClassHistogram";
	}

}
