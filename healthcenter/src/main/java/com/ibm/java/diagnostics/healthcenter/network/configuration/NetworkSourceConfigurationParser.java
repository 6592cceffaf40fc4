package com.ibm.java.diagnostics.healthcenter.network.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Parses the source configuration file for the Network subsystem
 */
public class NetworkSourceConfigurationParser extends SourceConfigurationParser {

	/**
	 * Get the configurable elements that belong to the Network subsystem
	 * 
	 * @return the configurable elements that belong to the Network subsystem
	 */
	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> result = new HashSet<ConfigurableElement>();
		result.add(NetworkConfigurableElement.ALL);
		return result;
	}

	/**
	 * Gets the data label for this parser, which declares the scope
	 * of the data it handles
	 * 
	 * @see com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser.getSubsystemLabel
	 * 
	 * @return the data label
	 */
	@Override
	protected String getSubsystemLabel() {
		return NetworkLabels.DATA_LABEL;
	}

	/**
	 * The tag that identifies the configuration file belonging to this parser
	 * 
	 * @return the tag
	 */
	@Override
	protected String getConfigurationFileTag() {
		// The Network configuration lives in the trace source's file, so this tag must match the
		// TRACE configuration and not a network-specific one.
		return "TRACE";
	}
}
