/*
 * Rebuilds the connection entry from the share of trace data that was lost, but only when its
 * status compares no higher than WARNING. It first resets that entry to healthy with no values,
 * then adds a percentage message and a WARNING status if at least 0.1% was lost.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetricsUtil;

import java.text.MessageFormat;
import java.util.logging.Logger;

//TODO: is this object needed at all now?
public class TraceDataLossPostProcessor implements PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(TraceDataLossPostProcessor.class);
	private final String className = getClass().getName();
	
	public void postprocess(DataBuilder dataBuilder, OutputProperties props) {
		
		TRACE.entering(className, "postprocess");
		
		DataBuilder connection = dataBuilder.getData(JVMLabels.CONNECTION);
		
		if(connection instanceof ConnectionDataBuilder) {
			ConnectionDataBuilder connectionData = (ConnectionDataBuilder)connection;
			// Entries whose status compares above WARNING are left as they are.
			if (connectionData.getStatus().compareTo(Status.WARNING) <= 0){
				
				// Converted to a percentage, e.g. a ratio of 0.0042 becomes 0.42.
				double missingDataRatio = TraceMetricsUtil.getMissingDataRatio(dataBuilder) * 100;
				
				//clear the existing values and set as healthy (to wipe out old values)
				connectionData.setStatus(Status.HEALTHY);
				connectionData.clearValue();
				
				// Losses under 0.1% leave the entry healthy with no message.
				if(missingDataRatio >= 0.1) {
					String formatedPercentageLost;
					// At 1% or more the value is shown with no decimals, and below that with one,
					// so 0.42 is shown to one decimal place.
					if(missingDataRatio >= 1.0) {
						formatedPercentageLost = NumberFormatter.prettyString(missingDataRatio, 0);
					} else {
						formatedPercentageLost= NumberFormatter.prettyString(missingDataRatio, 1);
					}
					
					
					String template = Messages.getString("TraceParser.data.dropped.percentage");
					String missingDataPercentageMessage = MessageFormat.format(template, formatedPercentageLost);
					
					
					connectionData.addValue(missingDataPercentageMessage);
					connectionData.setStatus(Status.WARNING);
				}
			}
				
		}
		TRACE.exiting(className, "postprocess");
				

	}

}
