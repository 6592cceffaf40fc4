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
 * Job that truncates the data model when memory limits are exceeded, and can also drop data
 * outside a sliding time window.
 */
public class DataTruncationJob implements HealthCenterJob {

	private static final Logger TRACE = LogFactory.getTrace(DataTruncationJob.class);

	private static final String TRUNCATION_OF_DATA_JOB = Messages.getString("DataTruncationJob.job.name");

	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int SECONDS_PER_MINUTE = 60;

	protected DataBuilder data;

	private DataStoragePreferenceHelper helper;
	private String name = TRUNCATION_OF_DATA_JOB;

	/**
	 * Read once when the class loads. It is true only when the hcdoomcheck system property is
	 * "true", ignoring case.
	 */
	private static final boolean HCD_OOM_CHECK = Boolean.getBoolean("hcdoomcheck");
	/**
	 * 41,943,040 bytes, added to the estimated data point memory.
	 */
	private static final long BASELINE_HC = 1024 * 1024 * 40; // 40MB

	public DataTruncationJob(DataBuilder data) {
		this.data = data;
		this.helper = new DataStoragePreferenceHelper();
	}

	public String getName() {
		return name;
	}

	/**
	 * With the memory limit on, the estimate is compared with both the byte limit and the
	 * percentage. Otherwise the heap in use is compared with the percentage only.
	 */
	private boolean dataModelIsTooLarge() {

		long memUse;

		if (helper.useMaxMemoryLimit()) {
			// Approximate size of the data points plus a fixed baseline
			memUse = data.getDataPointMemoryUse() + BASELINE_HC;

		} else {

			// Heap currently in use
			memUse = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		}

		long maxMemory = Runtime.getRuntime().maxMemory();
		// For example, 300 MB in use of a 1024 MB maximum is about 29.3%.
		double percentageUsed = (double) memUse / (double) maxMemory * 100;

		if ((helper.useMaxMemoryLimit() && memUse > helper.getMaxMemoryUse())
				|| (percentageUsed > (helper.getMaxMemoryPercentage()))) {
			String amountTruncated = MessageFormat.format(Messages.getString("DataTruncationJob.memory.use"),
					memUse, maxMemory, percentageUsed, helper.useMaxMemoryLimit(),
					helper.useMaxMemoryLimit() ? helper.getMaxMemoryUse() : helper.getMaxMemoryPercentage());
			TRACE.log(Level.WARNING, amountTruncated);
			return true;
		}

		return false;
	}

	/**
	 * Truncates the data when the memory limits are exceeded and, if the sliding window is enabled, removes data
	 * older than the configured number of minutes.
	 */
	@Override
	public long run() {
		// if there is no live connection and not doing the HCD OOM check by using the hcdoomcheck system property
		// we simply don't do the job
		if (!isConnectionLive() && !HCD_OOM_CHECK)
			return 0;

		// Whether data older than X minutes should be removed
		boolean useSlidingWindow = helper.getUseSlidingWindowTruncation();

		if (dataModelIsTooLarge()) {
			// The check is repeated after a GC so that heap garbage alone does not cause data to
			// be truncated.
			System.gc();
			if (dataModelIsTooLarge()) {
				data.truncateData();
			}
		}

		// Truncate data which is older than the specified time
		if (useSlidingWindow && isConnectionLive()) {
			long timeInMinutesToKeep = helper.getMinutesToKeep();
			// This is long arithmetic. For example, 60 minutes gives 3,600,000 ms.
			long timeInMillisecondsToKeep = timeInMinutesToKeep * SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND;
			long lastUpdateTime = getLastUpdateTimeFromConnection();

			// This would mean that the ConnectionData hasn't yet been
			// initialised
			if (lastUpdateTime > 0) {
				// With an update at time T and a 60-minute window, points older than T - 3,600,000
				// ms are removed.
				double cutOffTime = lastUpdateTime - timeInMillisecondsToKeep;
				data.removeOldDataBeforeTime(cutOffTime, UnitLabels.MILLISECONDS_SINCE_EPOCH);
			}
		}

		return 0;
	}

	/**
	 * Checks whether we have a connection to the application
	 * 
	 * @return true if there is a JMX, MQTT or BLUEMIX connection or no connection data at all,
	 * false otherwise
	 */
	private boolean isConnectionLive() {
		DataBuilder uncastConnectionData = data.getData(JVMLabels.CONNECTION);
		if (uncastConnectionData instanceof ConnectionData) {
			ConnectionData connectionData = (ConnectionData) uncastConnectionData;
			if (connectionData.getConnectionType() == ConnectionType.JMX
					|| connectionData.getConnectionType() == ConnectionType.MQTT
					|| connectionData.getConnectionType() == ConnectionType.BLUEMIX) {
				return true;
			} else {
				return false;
			}
		}
		// When there is no ConnectionData, the connection counts as live.
		return true;
	}

	/**
	 * Gets the ConnectionData from DataBuilder and returns its last updated time.
	 * 
	 * @return the last updated time in milliseconds, or 0 if there is no connection data
	 */
	private long getLastUpdateTimeFromConnection() {
		long updateTime = 0;

		DataBuilder uncastConnectionData = data.getData(JVMLabels.CONNECTION);
		if (uncastConnectionData instanceof ConnectionData) {
			ConnectionData connectionData = (ConnectionData) uncastConnectionData;
			updateTime = connectionData.getLastUpdated().getTime();
		}
		return updateTime;

	}
}
