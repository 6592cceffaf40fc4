package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.HealthCenterThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Thread that queues the truncation of data from the data builder at a predefined interval.
 */
public class DataTruncationThread extends HealthCenterThread {

	private static final String THREAD_NAME = Messages.getString("DataIndependentThread.thread.name");

	private static final Logger TRACE = LogFactory.getTrace(DataTruncationThread.class);

	private Preferences preferences;

	/**
	 * Creates the thread and loads the data storage preferences.
	 */
	public DataTruncationThread(Marshaller marshaller) {
		super(THREAD_NAME, marshaller);
		// Going through the helper writes the default preferences first if they are missing.
		preferences = new DataStoragePreferenceHelper().getPreferences();
	}

	/**
	 * Returns the truncation job run interval defined in preferences, in milliseconds. If it is not positive then a
	 * warning will be generated and an interval of 10 seconds will be used.
	 */
	@Override
	protected int getDefaultTimingInterval() {
		// The value is in seconds. The fallback of 15 matches the helper's default interval.
		int intervalInSeconds = preferences.getInt(DataStoragePreferenceHelper.TRUNCATION_JOB_RUN_INTERVAL,
				15);
		// Zero or negative values are replaced by 10 seconds, so the thread never gets a
		// non-positive interval.
		if (intervalInSeconds <= 0) {
			String warning = MessageFormat.format(Messages.getString("DataIndependentThread.invalid.preference"),
					DataStoragePreferenceHelper.TRUNCATION_JOB_RUN_INTERVAL,
					intervalInSeconds);
			TRACE.warning(warning);
			intervalInSeconds = 10;
		}
		// For example, 15 seconds gives 15,000 ms.
		int intervalInMilliseconds = intervalInSeconds * 1000;
		return intervalInMilliseconds;
	}

	/*
	 * Sets up a DataTruncationJob and synchronously adds the new job to the marshaller queue.
	 */
	@Override
	protected void queueWork() {
		DataTruncationJob dij = null;
		// When the marshaller has no data, no job is queued on this tick.
		Data data = marshaller.getData(null);
		if (data != null) {
			dij = new DataTruncationJob((DataBuilder) data);
			// Jobs are only added to the queue while holding the marshaller's queue lock.
			synchronized (marshaller.getQueueLock()) {
				marshaller.addJobToQueue(dij);
			}
		}

	}
}
