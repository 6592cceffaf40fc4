/*
 * Asks the data model, when run, to remove data older than a cut-off time fixed at construction,
 * in the units given; run always returns 0.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

public class DataPurgingJob implements HealthCenterJob {

	private static final String JOB_TEXT = Messages.getString("DataPurgingJob.job.name");

	private double cutOffTime;
	private String units;
	protected DataBuilder data;

	private String name = JOB_TEXT;

	/**
	 * Time and units are stored as given; DataTruncationJob passes milliseconds since epoch for
	 * the same call.
	 */
	public DataPurgingJob(DataBuilder data, double time, String units) {
		this.data = data;
		this.cutOffTime = time;
		this.units = units;
	}

	@Override
	public long run() {

		data.removeOldDataBeforeTime(cutOffTime, units);

		return 0;

	}

	public String getName() {
		return name;
	}

}
