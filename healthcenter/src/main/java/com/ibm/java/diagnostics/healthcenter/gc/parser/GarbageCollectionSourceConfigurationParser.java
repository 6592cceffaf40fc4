/*
 * Supplies the garbage collection details to the shared source configuration parser: a new set
 * holding only the ALL element, the garbage collection subsystem label, and "TRACE" as the
 * configuration file tag.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class GarbageCollectionSourceConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> configurableElements = new HashSet<ConfigurableElement>();
		configurableElements.add(GarbageCollectionConfigurableElement.ALL);

		return configurableElements;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.GARBAGE_COLLECTION;

	}

	@Override
	protected String getConfigurationFileTag() {
		return "TRACE";
	}
}
