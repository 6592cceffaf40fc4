/*
 * Gives the shared SourceConfigurationParser the class-loading settings: a single ALL element,
 * filed under the same data label that the class post-processors look up.
 */
package com.ibm.java.diagnostics.healthcenter.classes.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class ClassesSourceConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(ClassesConfigurableElement.ALL);
		return set;
	}

	@Override
	protected String getConfigurationFileTag() {
		// The tag is "TRACE" rather than a classes-specific name, unlike the histogram parser.
		return "TRACE";
	}

	@Override
	protected String getSubsystemLabel() {
		return ClassesLabels.DATA_LABEL;
	}
	
}
