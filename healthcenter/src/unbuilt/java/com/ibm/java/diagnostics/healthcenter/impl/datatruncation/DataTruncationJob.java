package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataTruncationJob implements HealthCenterJob {
	
	private static final Logger TRACE = LogFactory.getTrace(DataTruncationJob.class);
	
	private static final String TRUNCATION_OF_DATA_JOB			= Messages.getString("DataTruncationJob.job.name"); //$NON-NLS-1$
	
	private static final int MILLISECONDS_PER_SECOND = 1000;
	
	private static final int SECONDS_PER_MINUTE = 60;
	
	protected DataBuilder data;
	
	private DataStoragePreferenceHelper helper;
	
	private String name = TRUNCATION_OF_DATA_JOB;
	
	// Even if disconnected we will keep track of if memory has gotten too big
	private static final boolean HCD_OOM_CHECK		= Boolean.getBoolean("hcdoomcheck"); //$NON-NLS-1$

	/*
	 * Fixed overhead (40MB) added to the data point memory use when a maximum memory limit is in use.
	 */
	private static final long BASELINE_HC = 41943040; 

	
	/**
	 * Constructor
	 * 
	 * @param data 					The current data model
	 */
	public DataTruncationJob(DataBuilder data){
		this.data = data;
		helper = new DataStoragePreferenceHelper();
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * With a memory limit set, the estimate is data point memory plus a fixed 40MB; otherwise it
	 * is the heap in use. Both are compared with the percentage threshold.
	 */
	private boolean dataModelIsTooLarge() {
		long memUse;

		if (helper.useMaxMemoryLimit()) {
			memUse = data.getDataPointMemoryUse() + BASELINE_HC;
		} else {
			memUse = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		}
		
		long maxMemory = Runtime.getRuntime().maxMemory();
        double percentageUsed = (((double)memUse / (double)maxMemory) * 100.0);
        
        // Either the absolute limit or the percentage of max heap can trigger truncation. For
        // example, 500MB used of a 1000MB max heap is 50%.
        if ((helper.useMaxMemoryLimit() && (memUse > helper.getMaxMemoryUse())) || percentageUsed > helper.getMaxMemoryPercentage()) {
				String amountTruncated = MessageFormat.format(
								Messages.getString("DataTruncationJob.memory.use"), //$NON-NLS-1$
								Long.valueOf(memUse), 
								Long.valueOf(maxMemory), 
								Double.valueOf(percentageUsed),
								Boolean.valueOf(helper.useMaxMemoryLimit()),
								Integer.valueOf(helper.useMaxMemoryLimit()? helper.getMaxMemoryUse() : helper.getMaxMemoryPercentage()));
				TRACE.log(Level.WARNING, amountTruncated);
				return true;
        }
        return false;
   	}

	@Override
	public long run() {
		// When neither connected nor forced by the system property, the job does nothing, so a
		// loaded file is never truncated.
		if(!isConnectionLive() && !HCD_OOM_CHECK) {
			//Don't check for anything unless we're connected, or HCD_OOM_CHECK is set to true
			return 0;
		}
		boolean useSlidingWindow = helper.getUseSlidingWindowTruncation();

		if(dataModelIsTooLarge()){			
			// A second check after GC avoids truncating when most of the heap in use was only
			// garbage waiting to be collected.
			System.gc();					//prompt GC and see if memory usage has dropped
			if(dataModelIsTooLarge()){
				data.truncateData();	//we really are out of memory
			}
		}
		if(useSlidingWindow && isConnectionLive()){
			
			long timeInMinutesToKeep = helper.getMinutesToKeep();
			// For example, 30 minutes gives 30 * 60 * 1000 = 1800000 ms to keep.
			long timeInMillisecondsToKeep = (timeInMinutesToKeep * SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND);
			
			long lastUpdateTime = getLastUpdateTimeFromConnection();
			// A result of 0 means there is no connection data, so no sliding-window cut is
			// applied.
			if(lastUpdateTime > 0){
				double cutOffTime = lastUpdateTime - timeInMillisecondsToKeep;
				data.removeOldDataBeforeTime(cutOffTime, UnitLabels.MILLISECONDS_SINCE_EPOCH);
			}
		}
		return 0;
	}

	/**
	 * Returns false only when the connection data shows a connection type other than JMX, MQTT or Bluemix.
	 */
	private boolean isConnectionLive() {
		// When the connection entry is missing or of a different type, the connection counts as
		// live.
		DataBuilder uncastConnectionData = data.getData(JVMLabels.CONNECTION);
		if(uncastConnectionData instanceof ConnectionData){
			ConnectionData connectionData = (ConnectionData) uncastConnectionData;
			if(connectionData.getConnectionType() == ConnectionType.JMX || connectionData.getConnectionType() == ConnectionType.MQTT || connectionData.getConnectionType() == ConnectionType.BLUEMIX){
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}

	private long getLastUpdateTimeFromConnection() {
		DataBuilder uncastConnectionData = data.getData(JVMLabels.CONNECTION);
		if(uncastConnectionData instanceof ConnectionData){
			ConnectionData connectionData = (ConnectionData) uncastConnectionData;
			return connectionData.getLastUpdated().getTime();
		}
		return 0;
	}
}
