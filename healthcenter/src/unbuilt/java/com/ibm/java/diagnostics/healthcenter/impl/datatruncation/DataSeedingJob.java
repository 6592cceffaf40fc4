/*
 * Periodic job that keeps the x axis seed within range of the data. Once the largest raw x value
 * is more than 66% of Integer.MAX_VALUE past the seed, it drops data before a new seed a third of
 * that range further on, stores the new seed through AxisUtil.prepareXAxis on the output
 * properties, and passes the shift to the data model.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

public class DataSeedingJob implements HealthCenterJob {

	private static final String SEEDING_OF_DATA_JOB	= Messages.getString("DataSeedingJob.job.name"); //$NON-NLS-1$
	
	private String name;

	private DataBuilder data;

	private OutputProperties properties;

	/**
	 * Scales both thresholds: 0.66 of it (about 1,417,339,207) triggers a reseed, and 0.33 of it
	 * (about 708,669,603) is how far the seed moves.
	 */
	private int MAX_VALUE = Integer.MAX_VALUE;

	@SuppressWarnings({ "nls", "unqualified-field-access" })
	public DataSeedingJob(DataBuilder data, OutputProperties properties) {
		this.name = SEEDING_OF_DATA_JOB;
		this.data = data;
		this.properties = properties;
	}

	@Override
	public String getName() {
		return name;
	}

	// if the threshold for reseeding has been met, returns true
	private boolean xValuesRequireReseed() {
		double seed = AxisUtil.prepareXAxis(properties).getSeed();
		DataPointBuilder point = data.getLargestOverallXAxisValue();
		if (point != null) {
			double largestXValue = point.getRawX();
			// Example: seed 0 and largest raw x 1,500,000,000 exceeds 1,417,339,207.62, so a
			// reseed is due; with no data point at all it never is.
			if (((largestXValue - seed) > (MAX_VALUE * 0.66))) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings({ "nls", "unqualified-field-access" })
	@Override
	public long run() {
		if (xValuesRequireReseed()) {
			long oldSeed = AxisUtil.prepareXAxis(properties).getSeed();
			// The cast truncates, so a seed of 0 becomes 708,669,603.
			long newSeed = (long) (oldSeed + (MAX_VALUE * 0.33));
			// Data is removed against the new seed before the seed is stored, and the x values are
			// then moved by exactly newSeed - oldSeed.
			data.removeOldDataBeforeTime(newSeed,UnitLabels.MILLISECONDS_SINCE_EPOCH);
			AxisUtil.prepareXAxis(properties).setSeed(newSeed);
			data.updateXValues(newSeed - oldSeed);
		}
		return 0;
	}

}
