/*
 * Supplies the IO subsystem's settings to the shared source configuration parser. These are a set
 * holding only the ALL configurable element, the IO data label as the subsystem label, and "TRACE"
 * as the configuration file tag. Each call to getConfigurableElements builds a new set.
 */
package com.ibm.java.diagnostics.healthcenter.io.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

/**
 * A configuration parser to assist with determining which 
 * IO data we are interested in.
 */
public class IOSourceConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(IOConfigurableElement.ALL);
		return set;
	}

	@Override
	protected String getSubsystemLabel() {
		return IOLabels.DATA_LABEL;
	}

	@Override
	protected String getConfigurationFileTag() {
		return "TRACE"; //$NON-NLS-1$
	}
 
}
