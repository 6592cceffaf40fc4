package com.ibm.java.diagnostics.common.datamodel.impl.properties;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Adds a stub subsystem entry with advice when a subsystem has no data. Also warns when
 * configuration marks the subsystem disabled but data was still collected.
 */
public abstract class MissingDataPostProcessor implements PostProcessor {
	
	/**
	 * Resolved once at class load; missing keys become "!key!" text rather than errors.
	 */
	protected static final String TRACE_NOT_SET = Messages.getString("MissingData.trace.not.set"); // $NON-NLS-1$
	protected static final String UPDATE_AGENT = Messages.getString("MissingData.agent.version.update.required"); // $NON-NLS-1$
	protected static final String NOT_CONNECTED = Messages.getString("MissingData.not.connected"); // $NON-NLS-1$
	protected static final String OLD_VM = Messages.getString("MissingData.old.vm.level"); // $NON-NLS-1$
	
	private static final Logger TRACE = LogFactory.getTrace(MissingDataPostProcessor.class);
	
	private final String className = getClass().getName();
	
	protected abstract String getDataLabel();
	
	protected abstract String getRecommendationLabel();

	
	/**
	 * The default null skips the configuration lookup, so only the getAdvice stub path applies.
	 */
	protected String getSubsystemCapabilityId() {
		return null;
	}
	
	/*
	 * returns null if the configuration data is not found or present but not a ControlledData object
	 */
	private ControlledData getConfigurationData(DataBuilder data, String capabilityId) {
		if (capabilityId != null) {
			DataBuilder configurationParent = data.getTopLevelData(SubsystemDataBuilder.CONFIGURATION );
			if (configurationParent != null) {
				DataBuilder configurationData = configurationParent.getData(capabilityId);
				// instanceof also rejects null, so a missing child entry yields null as well.
				if (configurationData instanceof ControlledData) {
					return (ControlledData)configurationData;
				}
			}
		}
		return null;
	}

	
	@SuppressWarnings("unused")
	public void postprocess(DataBuilder data, OutputProperties properties) {
		// Paired with exiting below; an exception in between leaves no exit trace.
		TRACE.entering(className, "postprocess"); //$NON-NLS-1$
		
		String subsystemLabel = getDataLabel();
		//determine if there any data already for this subsystem
		DataBuilder existingSubsystemData = data.getTopLevelData(subsystemLabel);
		boolean subsystemDataExists = (existingSubsystemData != null);
		// Assigned only in the disabled-with-data branch.
		DataBuilder recommendationsData = null;
		
		// This is only meaningful if a capability id has been set for the subsytem 
		// If the configuration data is not found or not a ControlledData object, this is ignored.
		String subsystemCapabilityId = getSubsystemCapabilityId();
		ControlledData configurationData = getConfigurationData(data,subsystemCapabilityId);
		
		if (configurationData != null) {
			if (configurationData.isEnabled()) {
				// generate the no data advice and if none already exists add data for this subsystem
				if (!subsystemDataExists) {
					String advice = getEnabledNoDataAdvice(data,subsystemLabel);
					SubsystemDataBuilder subsystemData = createSubsystemStubData(advice);
					data.addData(subsystemData);
				}
			}
			else { //the subsystem has been disabled
				if (!subsystemDataExists) {
					String advice = MessageFormat.format(Messages.getString("MissingDataPostProcessor.disabledNoData"),subsystemLabel);
					SubsystemDataBuilder subsystemData = createSubsystemStubData(advice);
					data.addData(subsystemData);
				}
				else {
					// the subsystem was disabled, but data was collected
					// display a warning
					String advice = MessageFormat.format(Messages.getString("MissingDataPostProcessor.disabledWithData"),subsystemLabel);
					
					// If the subsystem data is not already marked with status problem
					// mark it with the warning status and update its value.
					if (existingSubsystemData.getStatus() != Status.PROBLEM) {
						// Precondition: top-level data under this label must be a
						// SubsystemDataBuilder, otherwise the cast throws ClassCastException.
						SubsystemDataBuilder subsystemData = (SubsystemDataBuilder)existingSubsystemData; 
						subsystemData.setStatus(Status.WARNING);
						// Cleared first so the advice replaces the existing value instead of being
						// appended to it.
						subsystemData.clearValue();
						subsystemData.addValue(advice);
					}
					
					// Also add the warning to the subsystem's recommendations, if present
					String recommendationLabel = getRecommendationLabel();
					// A null label skips this step, and only a StructuredStringDataBuilder child
					// receives the warning.
					if (recommendationLabel != null) {
						recommendationsData = existingSubsystemData.getData(recommendationLabel);
						if (recommendationsData instanceof StructuredStringDataBuilder) {
							StructuredStringDataBuilder recommendations = (StructuredStringDataBuilder)recommendationsData;
							recommendations.addWarning(advice);
						}
					}
				}
			}
		
		}
		
		// Add No Data advice for the subsystem if there is no data and no configuration entry
		if (!subsystemDataExists && configurationData == null) {
			String advice = getAdvice(data);
			SubsystemDataBuilder subsystemData = createSubsystemStubData(advice);
			data.addData(subsystemData);
		}

		TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
	}
	
	/**
	 * Builds a new entry under getDataLabel() with the advice as its only value; callers add it to
	 * the tree.
	 */
	private SubsystemDataBuilder createSubsystemStubData(String advice) {
		String subsystemLabel = getDataLabel();
		DataFactory factory = DataFactory.getFactory();
		// The stub carries no perspective id.
		SubsystemDataBuilder subsystemData = factory.createSubsystemData(subsystemLabel, null);
		subsystemData.addValue(advice);
		return subsystemData;
	}
	
	/**
	 * Receives the whole data tree, not just this subsystem's entry.
	 */
	protected abstract String getAdvice(Data data);
	
	// advice for a subsystem whose settings are known to be enabled but which has no data
	protected String getEnabledNoDataAdvice(DataBuilder data,String subsystemLabel) {
		return MessageFormat.format(Messages.getString("MissingDataPostProcessor.enabledNoData"),subsystemLabel); //$NON-NLS-1$
	}
}
