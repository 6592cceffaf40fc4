package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

/**
 * A class for purging data up to a set time boundary.
 * 
 *
 */
public class DataPurgingJob implements HealthCenterJob {
	
	/**
	 * Resolved once when the class loads, so every instance shares the same job name.
	 */
	private static final String JOB_TEXT			= Messages.getString("DataPurgingJob.job.name"); //$NON-NLS-1$
	
	private double cutOffTime;
	
	private String units;
	
	protected DataBuilder data;
	
	private String name = JOB_TEXT;
	
	/**
	 * Constructor
	 * 
	 * @param data 					The current data model
	 * @param cutOffTime			The time up to which we want to remove data
	 * @param units					The units that cutOffTime is expressed in.
	 */
	public DataPurgingJob(DataBuilder data, double cutOffTime, String units){
		this.data = data;
		this.cutOffTime = cutOffTime;
		this.units = units;
	}
	
	@Override
	public long run() {
		// Only removes data older than the cut-off; the job itself always reports 0 from run.
		data.removeOldDataBeforeTime(cutOffTime, units);
		return 0;
	}

	@Override
	public String getName() {
		return name;
	}

}
