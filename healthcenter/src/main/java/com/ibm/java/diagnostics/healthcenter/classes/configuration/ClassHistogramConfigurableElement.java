/*
 * Defines the one configurable element for the class histogram subsystem. The constructor is
 * protected, so ALL is the only instance created here. It passes a command string, the localized
 * label and description, and false for isReversed.
 */
package com.ibm.java.diagnostics.healthcenter.classes.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramLabels;

public class ClassHistogramConfigurableElement extends ConfigurableElement {

	/**
	 * Reads ClassHistogramLabels' static strings, so those must resolve first, which Java class
	 * initialization ensures.
	 */
	public static final ConfigurableElement ALL = new ClassHistogramConfigurableElement("classhistogram_subsystem", //$NON-NLS-1$
			ClassHistogramLabels.CAPABILITY_SUBSYSTEM_LABEL,
			ClassHistogramLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);

	protected ClassHistogramConfigurableElement(String command, String label, String description, boolean isReversed) {
		super(command, label, description, isReversed);
	}
}
