package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

/**
 * Job that moves the x-axis seed forward once x values, measured from the seed, grow too large for
 * the int range.
 */
public class DataSeedingJob implements HealthCenterJob {

	private static final String SEEDING_OF_DATA_JOB = Messages.getString("DataSeedingJob.job.name");

	private DataBuilder data;
	private String name;
	private OutputProperties properties;

	private int MAX_VALUE = Integer.MAX_VALUE;

	public DataSeedingJob(DataBuilder data, OutputProperties properties) {
		this.name = SEEDING_OF_DATA_JOB;
		this.data = data;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	/**
	 * True once the largest raw x value lies more than 66% of Integer.MAX_VALUE (about
	 * 1,417,339,207) past the seed. False when there is no data point at all.
	 */
	private boolean xValuesRequireReseed(DataPointBuilder point) {
		if (point != null) {
			// The seed of the axis the point lies on: an axis from AxisUtil.prepareXAxis is new and has none.
			double seed = point.getXAxis().getSeed();
			double largestXValue = point.getRawX();

			if (largestXValue - seed > MAX_VALUE * 0.66) {
				// x values relative to the seed are approaching the int range
				return true;
			}

			return false;

		}
		return false;
	}

	@Override
	public long run() {

		// Old data is removed before the seed moves, so every remaining point lies at or after the
		// new seed when x values are shifted by the seed difference.
		DataPointBuilder point = data.getLargestOverallXAxisValue();
		if (xValuesRequireReseed(point)) {

			XDataAxis xAxis = point.getXAxis();
			long oldSeed = xAxis.getSeed();

			// The seed advances by 33% of Integer.MAX_VALUE, truncated to 708,669,603, which is
			// about 8.2 days in milliseconds.
			long newSeed = (long) (oldSeed + (MAX_VALUE) * 0.33);

			// Remove data older than the new seed
			data.removeOldDataBeforeTime(newSeed,
					UnitLabels.MILLISECONDS_SINCE_EPOCH);

			// Updated seeds
			xAxis.setSeed(newSeed);

			// Re-seed values
			data.updateXValues(newSeed - oldSeed);

		}

		return 0;

	}

}
