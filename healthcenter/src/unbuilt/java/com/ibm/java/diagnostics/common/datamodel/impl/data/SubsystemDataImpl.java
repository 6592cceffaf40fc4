package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Subsystem data is string data but containing a perspective ID value
 * representing this subsystem.
 */

public class SubsystemDataImpl extends StringDataImpl implements
		SubsystemDataBuilder {
	private final static Logger TRACE = LogFactory.getTrace(SubsystemDataImpl.class);
	private String perspectiveID;
    private final String configurationId; 
		
    /**
     * Constructs a Subsystem data
     * @param label This data label
     * @param perspectiveID the perspective this data provides entry to
     */
	public SubsystemDataImpl(String label,String perspectiveID) {
		super(label);
		// The same derived ID is used to create and to find this subsystem's configuration node,
		// so changing the label breaks that link.
		this.configurationId = label + CONFIGURATION;
		this.perspectiveID = perspectiveID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder#getPerspectiveID()
	 */
	public String getPerspectiveID() {
		return perspectiveID;
	}
	
	/**
	 * This methods adds an Action data (Controllable item) to this subsystem data.
	 * This implementation decided to add a configuration data to this subsystem data so that it is easier to detect any subsystem having an entry point to a sub part of the configuration.
	 * Vs adding it to the main configuration listing which would make it harder to find the Subsystem data to know which view this configuration should be added to. 
	 * @param data
	 */
    public void addControllableData(ControllableDataBuilder data) {
    	assert data != null;

        // get the configuraiton of this subsystem
    	DataBuilder subsystemConfigurationData = getConfigurationParent();
		// The configuration node is created lazily under a shared top-level CONFIGURATION node,
		// which is created too when it is missing.
		if (subsystemConfigurationData == null) {
			subsystemConfigurationData = new StringDataImpl(configurationId);
			final DataBuilder parent = getParent();
			if (parent != null){
				DataBuilder configurationData = parent.getTopLevelData(CONFIGURATION);
		        if (configurationData == null) {
		        	configurationData = new StringDataImpl(CONFIGURATION);
		            parent.addData(configurationData);
		        }
	            configurationData.addData(subsystemConfigurationData);
			} else {
				// Without a parent, the new node is not attached anywhere, so the controllable
				// data added below cannot be found by getControllableData.
				TRACE.warning(Messages.getString("SubsystemDataImpl.non.existent.parent")); //$NON-NLS-1$
			}
		}

		subsystemConfigurationData.addData(data);	
    }

	   /* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder#getControllableData()
	 */
	public Collection<ControlledData> getControllableData() {
        Collection<ControlledData> controllableData = new ArrayList<ControlledData>();
        final Data subsystemConfigurationData = getConfigurationParent();
        if (subsystemConfigurationData != null) {         
	    	final Data[] children = subsystemConfigurationData.getChildren();	    	
	    	for (final Data child : children) {
	            if (child instanceof ControlledData) {
	            	controllableData.add((ControlledData)child);
	            }
	    	}      
        }		
		return controllableData;
	}
	
	/**
	 * Find the configuration parent of this subsystem data
	 */
	private DataBuilder getConfigurationParent() {
		DataBuilder subsystemConfigurationData = null;
    	final DataBuilder parent = getParent();
		if (parent != null){
	        // find the configuration data parent for the subsystem
			DataBuilder configurationData = parent.getTopLevelData(CONFIGURATION);
	        if (configurationData != null) {
	        	subsystemConfigurationData = configurationData.getData(configurationId);
	        }
		}		
		return subsystemConfigurationData;		
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl#getStatus()
	 */
	@Override
	public Status getStatus() {
		DataBuilder[] children = getChildren();
		Status status = Status.UNKNOWN;
		
		for (DataBuilder child : children){
			// Takes the child status when it ranks above the current one.
			if (child.getStatus().compareTo(status) > 0){
				status = child.getStatus();
			}
		}
		
		return status;
	}

}
