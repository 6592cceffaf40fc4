package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledDataBuilder;

/**
 * Controlling data is identified by its configurable element's command, which serves both as the
 * data id and as configurableItemID.
 */
public abstract class SingleConfigurableItemData extends DataImpl implements ControlledDataBuilder {

	/**
	 * Used to create a new state to guard method access to state that can be altered externally
	 *
	 */
	private static class StateLock {}
	
	protected final boolean reverseEffect;
	protected final String configurableItemID;
	private final String description;
	
	/**
	 * Locking object for state related to the visualization state of the controlling data such as the 
	 * affected configuration item's visualization settings. 
	 *  
	 */
	protected final StateLock stateLock;
	
	/**
	 * Construct a new <code>SingleConfigurableItemData</code>.
	 * 
	 * @param configurableElement the element containing the key value pairs which represent 
	 * the values for command, label, description and reversed flag for that elements configuration
	 */
	public SingleConfigurableItemData(ConfigurableElement configurableElement) {
		super(configurableElement.getCommand(), configurableElement.getLabel());
		this.description = configurableElement.getDescription();
		this.reverseEffect = configurableElement.isReversed();
		this.configurableItemID = configurableElement.getCommand();
		stateLock = new StateLock();
	}
	
	/**
	 * @see com.ibm.java.diagnostics.common.datamodel.data.ControlledData#getDescription()
	 */
	@Override
	public String getDescription() {
		// Read under stateLock, the same lock used for visualization state.
		synchronized (stateLock) {
			return description;
		}
	}
	
	/**
	 * Controlling data is always treated as empty.
	 * @see com.ibm.java.diagnostics.common.datamodel.data.Data#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return true;
	}
}
