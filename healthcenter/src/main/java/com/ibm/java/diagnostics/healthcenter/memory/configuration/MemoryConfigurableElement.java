/*
 * Declares the memory subsystem as a configurable element, passing its command string, label,
 * description and reversed flag unchanged to ConfigurableElement.
 */
package com.ibm.java.diagnostics.healthcenter.memory.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;

public class MemoryConfigurableElement extends ConfigurableElement
{
    /**
     * Single shared instance, which MemoryConfigurationParser offers as the memory subsystem
     * element; false is passed as isReversed.
     */
    public static final MemoryConfigurableElement SUBSYSTEM = new MemoryConfigurableElement("memory_subsystem", //$NON-NLS-1$
                                                                                           MemoryLabels.CAPABILITY_SUBSYSTEM_LABEL,
                                                                                           MemoryLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION,
                                                                                           false);

    /**
     * Protected, so new elements come only from this class, its subclasses or its package.
     */
    protected MemoryConfigurableElement(String command,
                                        String label,
                                        String description,
                                        boolean isReversed)
    {
        super(command,
              label,
              description,
              isReversed);
    }
}
