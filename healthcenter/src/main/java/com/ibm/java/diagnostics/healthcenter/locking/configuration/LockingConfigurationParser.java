/*
 * Supplies the locking-specific pieces that the shared source configuration parser needs: one
 * configurable element for the whole subsystem, the locking subsystem label, and the tag that
 * marks this source in the configuration file.
 */
package com.ibm.java.diagnostics.healthcenter.locking.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Class which describes and parses the Locking Configuration file format.
 */
public class LockingConfigurationParser extends SourceConfigurationParser {
	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		// A new set is built on each call, so a caller that changes it affects no later call.
		Set<ConfigurableElement> configurableElements = new HashSet<ConfigurableElement>();
		configurableElements.add(LockingConfigurableElement.SUBSYSTEM);
	
		return configurableElements;
	}
	
	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.LOCKING;
	}

	@Override
	protected String getConfigurationFileTag() {
		return "JLASource"; //$NON-NLS-1$
	}

}
