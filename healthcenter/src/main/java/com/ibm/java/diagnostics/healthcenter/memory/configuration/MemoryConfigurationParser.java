/*
 * Supplies the memory-specific settings for SourceConfigurationParser: which elements can be
 * configured, the tag that marks this source in configuration, and the subsystem label.
 */
package com.ibm.java.diagnostics.healthcenter.memory.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.SourceConfigurationParser;

import java.util.HashSet;
import java.util.Set;

public class MemoryConfigurationParser extends SourceConfigurationParser
{

    @Override
    protected Set<ConfigurableElement> getConfigurableElements(){
        // Each call returns a new set holding only the memory subsystem element.
        Set<ConfigurableElement> set = new HashSet<ConfigurableElement>();
        set.add(MemoryConfigurableElement.SUBSYSTEM);
        return set;
    }

    @Override
    protected String getConfigurationFileTag() {
        return "MemorySource"; //$NON-NLS-1$
    }

    @Override
    protected String getSubsystemLabel() {
        return JVMLabels.MEMORY;
    }
}
