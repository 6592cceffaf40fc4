package com.ibm.java.diagnostics.healthcenter.network.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

/**
 * Defines the configurable elements of the Network subsystem
 */
public class NetworkConfigurableElement extends ConfigurableElement {

	/**
	 * Stores the configurable element for the entire Network subsystem
	 */
	public static final ConfigurableElement ALL = new NetworkConfigurableElement(NetworkLabels.CAPABILITY_SUBSYSTEM_ID,
			NetworkLabels.CAPABILITY_SUBSYSTEM_LABEL, NetworkLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION, false);

	/**
	 * Constructor
	 * 
	 * @param id
	 *            the id of the ConfigurableElement
	 * @param label
	 *            the label of the ConfigurableElement
	 * @param description
	 *            the description of the ConfigurableElement
	 * @param isReversed
	 *            whether the behaviour is reversed on this ConfigurableElement
	 */
	protected NetworkConfigurableElement(String id, String label, String description, boolean isReversed) {
		// isReversed is passed through unchanged; the base class decides what a reversed element
		// means.
		super(id, label, description, isReversed);
	}
}
