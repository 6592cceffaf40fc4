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

/**
 * Truncates the Data in the data model in order to prevent memory consumption.
 *
 * It is configured by DataStoragePreferenceHelper using either a rolling time based window
 * or a maximum memory before throwing data away.
 *
 */
public class DataTruncationJob implements HealthCenterJob {
	private static final Logger TRACE = LogFactory.getTrace(DataTruncationJob.class);
	private static final String TRUNCATION_OF_DATA_JOB = Messages.getString("DataTruncationJob.job.name");
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int SECONDS_PER_MINUTE = 60;

	/** The data to truncate */
	protected DataBuilder data;
	private DataStoragePreferenceHelper helper;
	private String name = TRUNCATION_OF_DATA_JOB;
	/* this allows us to take into account the structure overhead of the data model*/
	private static final long BASELINE_HC = 41943040L;
	
	/**
	 * Creates a new DataTruncationJob
	 * @param data the data builder to truncate
	 */
	public DataTruncationJob(DataBuilder data) {
		this.data = data;
		helper = new DataStoragePreferenceHelper();
	}
	
	@Override
	public String getName() {
		return name;
	}

	private boolean dataModelIsTooLarge() {
		long memoryUsed;
		if (helper.useMaxMemoryLimit()) {
			// BASELINE_HC is 40 × 1,048,576 bytes (40 MiB), added to the data point total for the
			// data model's own overhead.
			memoryUsed = data.getDataPointMemoryUse() + BASELINE_HC;
		} else {
			memoryUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		}
		long jvmMaxMem = Runtime.getRuntime().maxMemory();
		// For example, 512 MiB used of a 1024 MiB maximum gives 50.0.
		double pctMaxMem = ((double)memoryUsed / (double)jvmMaxMem)*100;

		/* Either the configured memory limit or the percentage of the JVM maximum
		 * can trigger truncation
		 */
		if (helper.useMaxMemoryLimit() && memoryUsed > helper.getMaxMemoryUse() ||
			pctMaxMem > helper.getMaxMemoryPercentage()) {
			String s = MessageFormat.format(Messages.getString("DataTruncationJob.memory.use"), memoryUsed, jvmMaxMem, pctMaxMem);
			TRACE.log(Level.WARNING, s);
			return true;
		}
		return false;
	}

	@Override
	public long run() {
		boolean dataTruncation = helper.getUseSlidingWindowTruncation();

		// The memory check runs whether or not sliding-window truncation is on, and before the
		// time-based removal.
		if (dataModelIsTooLarge()) {
			data.truncateData();
			// The heap-based check reads totalMemory minus freeMemory, which still counts
			// unreachable objects, so collecting here lets the next check see what truncation
			// freed.
			System.gc();
		}

		if (dataTruncation) {
			if (isConnectionLive()) {
			
				long numMinutes = helper.getMinutesToKeep();
				// numMinutes is a long, so the product cannot overflow int; for example, 30
				// minutes keeps 1,800,000 ms.
				long msToKeep = numMinutes * SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND;
				long currentTime = getLastUpdateTimeFromConnection();

				// A time of 0 means no connection timestamp, so nothing is removed.
				if (currentTime > 0) {
					long timeToRemoveBefore = currentTime - msToKeep;
					data.removeOldDataBeforeTime(timeToRemoveBefore, UnitLabels.MILLISECONDS_SINCE_EPOCH);
				}
			}
		}
		return 0;
	}


	private boolean isConnectionLive() {
		DataBuilder connectionSubsystem = this.data.getData(JVMLabels.CONNECTION);
		if (connectionSubsystem instanceof ConnectionData) {
			ConnectionData connData = (ConnectionData) connectionSubsystem;
			if (connData.getConnectionType() == ConnectionType.JMX ||
				connData.getConnectionType() == ConnectionType.MQTT) {
				return true;
			} else {
				return false;
			}
		} else {
			// With no ConnectionData subsystem the connection counts as live, but
			// getLastUpdateTimeFromConnection then returns 0, so no old data is removed.
			return true;
		}
	}

	private long getLastUpdateTimeFromConnection() {
		DataBuilder connectionSubsystem = this.data.getData(JVMLabels.CONNECTION);
		if (connectionSubsystem instanceof ConnectionData) {
			ConnectionData connData = (ConnectionData) connectionSubsystem;
			return connData.getLastUpdated().getTime();
		}
		return 0;
	}

}
