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
 * Data used to identify a particular subsystem being analyzed.  The configurable
 * aspect of this data is always about displayed information pertaining to that
 * subsystem.
 *
 */
public class SubsystemDataImpl extends StringDataImpl implements SubsystemDataBuilder {
	// The logger
	private static final Logger TRACE = LogFactory.getTrace(SubsystemDataImpl.class);
	private String perspectiveID;	
	
	private final String configurationId;
	
	/**
	 * Create a new instance of {@link SubsystemDataImpl}
	 * 
	 * @param label the subsystem's label
	 * @param perspectiveID the associated perspective's id
	 */
	public SubsystemDataImpl(String label, String perspectiveID) {
		super(label);
		// The id is the label with CONFIGURATION appended; a null label contributes "null".
		configurationId = new StringBuilder(String.valueOf(label)).append(CONFIGURATION).toString();
		this.perspectiveID = perspectiveID;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPerspectiveID() {
		return this.perspectiveID;
	}
	
	/**
	 * {@inheritDoc}
	 * If this data has a parent, the controllable data is attached beneath the parent's
	 * {@link Data#CONFIGURATION} entry, which is created when missing.
	 */
	@Override
	public void addControllableData(ControllableDataBuilder data) {
		assert data != null;
		
		// Expected tree shape: parent, then its CONFIGURATION entry, then the entry with
		// configurationId, then the controllable data.
		DataBuilder subsystemConfigurationData = getConfigurationParent();

		if (subsystemConfigurationData == null) {
			// No suitable parent currently exists, so create it and attempt to attach it
			subsystemConfigurationData = new StringDataImpl(configurationId);
			DataBuilder parent = getParent();
			if (parent != null) {
				DataBuilder configurationData = parent.getTopLevelData(CONFIGURATION);
				if (configurationData == null) {
					configurationData = new StringDataImpl(CONFIGURATION);
					parent.addData(configurationData);
				}
				configurationData.addData(subsystemConfigurationData);
			} else {
				// Without a parent, the new holder is attached nowhere. The data still goes into
				// it, but getControllableData cannot find it, and each such call creates a fresh
				// holder.
				TRACE.warning(Messages.getString("SubsystemDataImpl.non.existent.parent"));  //$NON-NLS-1$
			}
		}		

		subsystemConfigurationData.addData(data);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ControlledData> getControllableData() {
		Collection<ControlledData> controllableData = new ArrayList<ControlledData>();

		Data subsystemConfigurationData = getConfigurationParent();

		if (subsystemConfigurationData != null) {
			// The configuration parent exists, so collect the controllable data from it
			Data[] children = subsystemConfigurationData.getChildren();
			for (Data child:children) {
				// Only ControlledData children are returned. Without a parent or holder the
				// collection is empty.
				if (child instanceof ControlledData) {
					controllableData.add((ControlledData)child);
				}
			}
		}

		return controllableData;
	}
	
	/**
	 * Find the parent data to which all controllable data for this subsystem should be attached
	 * @return the subsystem's configuration parent, or <code>null</code> if it does not currently exist. 
	 * Note that if the parent object itself exists, it is garuanteed to be a {@link DataBuilder}
	 */
	private DataBuilder getConfigurationParent() {
		DataBuilder subsystemConfigurationData = null;

		DataBuilder parent = getParent();

		if (parent != null) {
			DataBuilder configurationData = parent.getTopLevelData(CONFIGURATION);
			if (configurationData != null) {
				subsystemConfigurationData = configurationData.getData(configurationId);
			}
		}

		return subsystemConfigurationData;
	}
	
	/**
	 * Aggregate the status of our children.  The subsystem
	 * status is the status of the 'worst' child.
	 */
	@Override
	public Status getStatus() {
		DataBuilder[] children = getChildren();
		// With no children the result stays UNKNOWN.
		Status status = Status.UNKNOWN;
		for (DataBuilder child:children) {
			if (child.getStatus().compareTo(status) == 1) {
				status = child.getStatus();
			}
		}
		return status;
	}
}
