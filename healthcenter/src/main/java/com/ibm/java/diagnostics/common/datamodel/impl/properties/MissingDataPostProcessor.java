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
 * Common code for postprocessing Data on which a capability
 * can be selected to enable recording of data
 */
public abstract class MissingDataPostProcessor implements PostProcessor {

    /**
     * Trace not set advice
     */
    protected static final String TRACE_NOT_SET = Messages.getString("MissingData.trace.not.set");
    
    /**
     * Update agent advice
     */
    protected static final String UPDATE_AGENT = Messages.getString("MissingData.agent.version.update.required");
    
    /**
     * Not Connected advice
     */
    protected static final String NOT_CONNECTED = Messages.getString("MissingData.not.connected");
        
    /**
     * Old VM level advice
     */
    protected static final String OLD_VM =  Messages.getString("MissingData.old.vm.level");

    /**
     * Trace
     */
    private static final Logger TRACE = LogFactory.getTrace(MissingDataPostProcessor.class);

    /**
     * Classname, used for tracing
     */
    private final String className = getClass().getName();

    /**
     * Return the data label on the parsed data
     * @return data label
     */
    protected abstract String getDataLabel();


    /**
     * Returns the recommendation label to which an entry will be written
     * if the data exists but is disabled
     * @return recommendations label
     */ 
    protected abstract String getRecommendationLabel();
   
    /**
     * Returns the capability id used to find the configuration data, or null if there is none.
     * @return capability id
     */
    protected String getSubsystemCapabilityId() {
        // The default null turns off all capability-specific handling; subclasses override it to
        // enable it.
        return null;
    }

    /**
     * Finds the subsystem configuration data
     * @param data parser data
     * @param capabilityId used to find specific capability configuration data - null ignores
     * @return subsystem configuration data
     */
    private ControlledData getConfigurationData(DataBuilder data, String capabilityId) {
        ControlledData configurationData = null;

        // A null capability id means no configuration lookup, so postprocess falls through to the
        // generic missing-data advice only.
        if (capabilityId != null) {
            DataBuilder configurationParent = data.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
            if (configurationParent != null) {
                DataBuilder found = configurationParent.getData(capabilityId);	
                // instanceof also rejects null, so a missing or non-controlled child gives null
                // configuration data.
                if (found instanceof ControlledData) {
                    configurationData = (ControlledData)found;
                }
            }
        }
        return configurationData;
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor#postprocess(com.ibm.java.diagnostics.common.datamodel.data.DataBuilder, com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
     */
    public void postprocess(DataBuilder data,
            OutputProperties properties) {
        TRACE.entering(className,"postprocess");

        // Does the subsystem data exist?
        String subsystemLabel = getDataLabel();
        DataBuilder existingSubsystemData = data.getTopLevelData(subsystemLabel);
        boolean subsystemDataExists = (existingSubsystemData != null);

        // subsystem capability configuration data
        String subsystemCapabilityId = getSubsystemCapabilityId(); 
        ControlledData configurationData = getConfigurationData(data, subsystemCapabilityId);
                
        // data for specific capability available
        if (configurationData != null) {
        	
            // Capability enabled
             if (configurationData.isEnabled()) {

                // no data exists - add stub data with advice
                if (!subsystemDataExists) { 
                        
                    // Enabled no data advice
                    String advice = getEnabledNoDataAdvice(data, subsystemLabel);
                    SubsystemDataBuilder subsystemData = createSubsystemStubData(advice);
                    data.addData(subsystemData);
                }
            }
            
            // No data exists and capability disabled
            else if (!subsystemDataExists) {
                
                // Disabled no data advice
                String advice = MessageFormat.format(Messages.getString("MissingDataPostProcessor.disabledNoData"), subsystemLabel);
                SubsystemDataBuilder subsystemData = createSubsystemStubData(advice);
                data.addData(subsystemData);

            }
            
            // Data exists, but capability disabled
            // replace the value with a warning but keep data
            else {
                
                // Disabled with data advice
                String advice = MessageFormat.format(Messages.getString("MissingDataPostProcessor.disabledWithData"), subsystemLabel); //$NON-NLS-1$
                // A PROBLEM status is left as it is, so an existing problem is never replaced by
                // the weaker disabled warning; the recommendation below is still appended.
                if (existingSubsystemData.getStatus() != Status.PROBLEM) {
                    // This cast assumes any top-level data found under the subsystem label is a
                    // SubsystemDataBuilder; any other type throws ClassCastException.
                    SubsystemDataBuilder subsystemData = (SubsystemDataBuilder)existingSubsystemData;
                    subsystemData.setStatus(Status.WARNING);
                    subsystemData.clearValue();
                    subsystemData.addValue(advice);
                }
                
                // append warning to recommendations
                String recommendationLabel = getRecommendationLabel();
                if (recommendationLabel != null ) {
                    DataBuilder recommendationsData = existingSubsystemData.getData(recommendationLabel);
                    // Recommendations are added only when the child is a
                    // StructuredStringDataBuilder; otherwise the advice shows only in the
                    // subsystem value.
                    if ((recommendationsData != null) &&
                            (recommendationsData instanceof StructuredStringDataBuilder)) {
                        StructuredStringDataBuilder recommendations = (StructuredStringDataBuilder)recommendationsData;
                        recommendations.addWarning(advice);
                    }
                }
            }
        }
        
        // data does not exist and no capability configuration data handled it
        if (configurationData == null && !subsystemDataExists) {
            String advice = getAdvice(data);
            SubsystemDataBuilder subsystemData = createSubsystemStubData(advice);
            data.addData(subsystemData);
        }
        
        TRACE.exiting(className,"postprocess");
    }


    /**
     * Create a subsystem data containing the advice string.
     * @param advice the advice to show
     * @return subsystem data builder
     */
    private SubsystemDataBuilder createSubsystemStubData(String advice) {
        String subsystemLabel = getDataLabel();
        DataFactory factory = DataFactory.getFactory();
        // Every stub is labelled with the subsystem label, matching the top-level lookup in
        // postprocess.
        SubsystemDataBuilder subsystemData = factory.createSubsystemData(subsystemLabel, null);
        subsystemData.addValue(advice);
        return subsystemData; 
    }


    /**
     * Return advice if data is not present
     * @param data parsed data
     * @return advice
     */
    protected abstract String getAdvice(Data data);

    /**
     * Enabled no data advice
     * If the capability has been enabled but there is no corresponding data
     * @param data parsed data
     * @param subsystemLabel the subsystem data label
     * @return advice
     */
    protected String getEnabledNoDataAdvice(DataBuilder data, String subsystemLabel) {
        return MessageFormat.format(Messages.getString("MissingDataPostProcessor.enabledNoData"), subsystemLabel);
    }

}
