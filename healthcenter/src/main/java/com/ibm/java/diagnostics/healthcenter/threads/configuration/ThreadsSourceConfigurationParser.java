/*
 * Supplies the settings SourceConfigurationParser asks for on the thread source: a single
 * configurable element, ALL, the thread subsystem data label, and the ThreadsSource configuration
 * file tag. A new set is built on every call.
 */
package com.ibm.java.diagnostics.healthcenter.threads.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.HashSet;
import java.util.Set;

public class ThreadsSourceConfigurationParser extends SourceConfigurationParser{

	@Override
	protected Set<ConfigurableElement> getConfigurableElements() {
		Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
		set.add(ThreadsConfigurableElement.ALL);
		return set;
	}

	@Override
	protected String getSubsystemLabel() {
		return ThreadLabels.DATA_LABEL;
	}

	@Override
	protected String getConfigurationFileTag() {
		return "ThreadsSource"; //$NON-NLS-1$
	}

}
