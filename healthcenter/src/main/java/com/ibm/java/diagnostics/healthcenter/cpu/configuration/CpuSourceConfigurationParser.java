/*
 * Supplies the CPU-specific settings that the shared source configuration parser asks for: the CPU
 * subsystem label, the tag that names CPU settings in a configuration file, and ALL as the only
 * configurable element.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class CpuSourceConfigurationParser extends SourceConfigurationParser {

	public CpuSourceConfigurationParser() {
		// do nothing
	}
	
	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		// A new set is built on each call, so a caller that changes it does not affect later
		// calls.
		Set<ConfigurableElement> configurableElements = new HashSet<ConfigurableElement>();
		configurableElements.add(CpuConfigurableElement.ALL);
		return configurableElements;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.CPU;
	}
	
	@Override
	protected String getConfigurationFileTag() {
		return "CpuSource";  //$NON-NLS-1$
	}

}
