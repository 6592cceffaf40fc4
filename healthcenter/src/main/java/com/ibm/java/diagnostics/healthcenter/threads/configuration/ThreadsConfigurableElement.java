/*
 * Defines the configurable element for the threads subsystem, exposed as the single shared ALL
 * instance with the command "threads_subsystem", ThreadLabels text and a false reversed flag.
 */
package com.ibm.java.diagnostics.healthcenter.threads.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

public class ThreadsConfigurableElement extends ConfigurableElement {
   
   public static final ConfigurableElement ALL = new ThreadsConfigurableElement("threads_subsystem", ThreadLabels.CAPABILITY_SUBSYSTEM_LABEL, ThreadLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false); //$NON-NLS-1$
   
   /**
    * Protected, so only this package and subclasses can create further elements; all four
    * arguments pass straight to ConfigurableElement.
    */
   protected ThreadsConfigurableElement(String command, String label, String description, boolean isReversed) {
      super(command, label, description, isReversed);
   }
}
