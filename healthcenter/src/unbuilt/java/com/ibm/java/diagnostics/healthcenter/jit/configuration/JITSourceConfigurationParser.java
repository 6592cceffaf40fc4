/*
 * Supplies the JIT subsystem's settings to the shared source configuration parser. These are a set
 * holding only the ALL configurable element, the "TRACE" configuration file tag, and the JIT label
 * from JVMLabels as the subsystem label. Each call to getConfigurableElements returns a new set.
 */
package com.ibm.java.diagnostics.healthcenter.jit.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

/**
 * A configuration parser to assist with determining which 
 * JIT data we are interested in.
 */
public class JITSourceConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(JITConfigurableElement.ALL);
		return set;
	}
	
	@Override
	protected String getConfigurationFileTag() {
		return "TRACE"; //$NON-NLS-1$
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.JIT;
	}

}
