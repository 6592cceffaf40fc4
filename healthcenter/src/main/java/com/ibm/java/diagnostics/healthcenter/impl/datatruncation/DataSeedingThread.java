/*
 * Once a day, queues a DataSeedingJob that moves the x-axis seed of the marshaller's data model
 * forward, so that x values measured from the seed stay below about two thirds of the int range.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.HealthCenterThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

public class DataSeedingThread extends HealthCenterThread {

	private static final String THREAD_NAME = Messages.getString("DataSeedingThread.thread.name");

	private OutputProperties properties;

	public DataSeedingThread(Marshaller marshaller, OutputProperties properties) {
		super(THREAD_NAME, marshaller);
		this.properties = properties;
	}

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int.
	 */
	@Override
	protected int getDefaultTimingInterval() {
		// run every day
		return 1000 * 60 * 60 * 24;
	}

	@Override
	protected void queueWork() {
		DataSeedingJob dsj = null;
		Data data = marshaller.getData(null);
		if (data != null) {
			dsj = new DataSeedingJob((DataBuilder) data, properties);
			// The job is added under the marshaller's queue lock, and only when a data model
			// exists; otherwise nothing is queued this time.
			synchronized (marshaller.getQueueLock()) {
				marshaller.addJobToQueue(dsj);
			}
		}

	}

	@Override
	public void terminate() {
		super.terminate();
		properties = null;
	}
}
