/*
 * Configures the locking source: it offers one configurable element, the subsystem switch, reports
 * the locking subsystem label, and names the tag used for this source in the configuration file.
 */
package com.ibm.java.diagnostics.healthcenter.locking.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class LockingConfigurationParser extends SourceConfigurationParser {

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {

		// A new set is built on each call, so a caller that changes it does not affect later
		// calls.
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(LockingConfigurableElement.SUBSYSTEM);
		return set;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.LOCKING;
	}
	
	protected String getConfigurationFileTag() {
		return "JLASource";
	}

}
