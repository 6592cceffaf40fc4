/*
 * Declares the configurable elements for locking; the only one is SUBSYSTEM, with command
 * locking_subsystem, the locking capability label and description, and isReversed false.
 */
package com.ibm.java.diagnostics.healthcenter.locking.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;

public class LockingConfigurableElement extends ConfigurableElement {

	public static final LockingConfigurableElement SUBSYSTEM = new LockingConfigurableElement(
			"locking_subsystem", LockingLabels.CAPABILITY_SUBSYSTEM_LABEL, LockingLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);
			
	/**
	 * Protected, so further elements can only be created here or in subclasses.
	 */
	protected LockingConfigurableElement(String command, String label,
			String description, boolean isReversed) {
		super(command, label, description, isReversed);
	}

}
