/*
 * Base for data nodes that each stand for one configurable element. The element's command,
 * description and reversed flag are copied into final fields when the node is built.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledDataBuilder;

public abstract class SingleConfigurableItemData extends DataImpl implements ControlledDataBuilder {

	/**
	 * This empty class serves only as the monitor object for synchronized blocks.
	 */
	private static class StateLock {
		
	}
	
	protected final boolean reverseEffect;
	protected final String configurableItemID;
	protected final StateLock stateLock;
	private final String description;
	
	
	public SingleConfigurableItemData(ConfigurableElement configurableElement) {
		// The command is passed as the first argument to the superclass constructor and is also
		// kept as configurableItemID.
		super(configurableElement.getCommand(),configurableElement.getLabel());
		description = configurableElement.getDescription();
		reverseEffect = configurableElement.isReversed();
		configurableItemID = configurableElement.getCommand();
		stateLock = new StateLock();
	}
	
	/**
	 * the description of the configurable item
	 * @return the description
	 */
	public String getDescription() {
		synchronized (stateLock) {
			return description;
		}
	}
	
	/**
	 * configurable options are essentially empty Data elements
	 */
	public boolean isEmpty() {
		return true;
	}
}
