/*
 * Defines the single configurable element for the garbage collection subsystem. ALL is built with
 * the command "gc_subsystem", a label and description from GCPrivateLabels, and the reversed flag
 * set to false.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCPrivateLabels;

public class GarbageCollectionConfigurableElement extends ConfigurableElement{
	public static final ConfigurableElement ALL = new GarbageCollectionConfigurableElement(
			"gc_subsystem", GCPrivateLabels.CAPABILITY_SUBSYSTEM_LABEL, //$NON-NLS-1$
			GCPrivateLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);

	/**
	 * The constructor is protected, so only subclasses and code in the same package can create
	 * further elements.
	 */
	protected GarbageCollectionConfigurableElement(String command, String label, String description, boolean isReversed) {
		super(command, label, description, isReversed);
	}

}
