/*
 * Supplies garbage-collection specifics to the shared source configuration parser: a set with the
 * single element GarbageCollectionConfigurableElement.ALL, the JVMLabels garbage collection label,
 * and the configuration file tag "TRACE".
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class GarbageCollectionSourceConfigurationParser extends SourceConfigurationParser {

	

	protected Set<ConfigurableElement> getConfigurableElements() {
		// A new set is built on every call, so changes a caller makes to it do not reach other
		// callers.
		Set<ConfigurableElement> configurableElements = new HashSet<ConfigurableElement>();
		configurableElements.add(GarbageCollectionConfigurableElement.ALL);
		return configurableElements;
	}

	protected String getSubsystemLabel() {
		return JVMLabels.GARBAGE_COLLECTION;
	}

	protected String getConfigurationFileTag() {
		return "TRACE";

	}

	
}
