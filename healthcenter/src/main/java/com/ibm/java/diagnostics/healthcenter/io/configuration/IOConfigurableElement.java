/*
 * Defines the single configurable element that switches the I/O subsystem, sent as the command
 * io_subsystem and captioned from IOLabels.
 */
package com.ibm.java.diagnostics.healthcenter.io.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;

public class IOConfigurableElement extends ConfigurableElement {

	/**
	 * The constructor is protected, so other elements can only come from subclasses or this
	 * package.
	 */
	public static final ConfigurableElement ALL = new IOConfigurableElement("io_subsystem", //$NON-NLS-1$
			IOLabels.CAPABILITY_SUBSYSTEM_LABEL,
			IOLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);

	protected IOConfigurableElement(String command, String label, String description, boolean isReversed) {
		super(command, label, description, isReversed);
	}
}
