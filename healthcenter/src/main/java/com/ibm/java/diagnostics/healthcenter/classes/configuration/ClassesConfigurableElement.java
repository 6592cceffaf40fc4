/*
 * Defines the configurable element for the classes subsystem: ALL is the only instance made here,
 * built from a command string, the localized label and description, and isReversed false.
 */
package com.ibm.java.diagnostics.healthcenter.classes.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;

public class ClassesConfigurableElement extends ConfigurableElement {

	public static final ConfigurableElement ALL = new ClassesConfigurableElement("classes_subsystem", //$NON-NLS-1$
			ClassesLabels.CAPABILITY_SUBSYSTEM_LABEL,
			ClassesLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);

	protected ClassesConfigurableElement(String command, String label, String description, boolean isReversed) {
		super(command, label, description, isReversed);
	}
}
