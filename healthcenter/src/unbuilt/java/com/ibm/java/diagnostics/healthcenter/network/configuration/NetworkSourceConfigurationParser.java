/*
 * Tells the shared source configuration parsing which subsystem label and configuration file tag
 * the network subsystem uses, and offers one configurable element covering everything.
 */
package com.ibm.java.diagnostics.healthcenter.network.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class NetworkSourceConfigurationParser extends SourceConfigurationParser {
	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		// A fresh set on each call, holding only the ALL element.
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(NetworkConfigurableElement.ALL);
		return set;
	}

	@Override
	protected String getSubsystemLabel() {
		return NetworkLabels.DATA_LABEL;
	}
	
	@Override
	protected String getConfigurationFileTag() {
		return "TRACE";
	}
	
}
