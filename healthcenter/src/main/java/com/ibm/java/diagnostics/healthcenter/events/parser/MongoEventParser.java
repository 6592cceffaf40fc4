package com.ibm.java.diagnostics.healthcenter.events.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

public class MongoEventParser extends EventParser {

	/* The tag used to identify this data tuple. */
	public static final String TAG = "mongo";
	
	/* The parameters that apply to this tuple. */
	private static final String TIME = "time";
	/**
	 * Field tags used, in this order, to pull values from each incoming MongoDB record.
	 */
	private static final String QUERY = "query";
	private static final String DURATION = "duration";
	
	@Override
	protected String getEventLabel() {
		// This label matches TAG, which the summariser uses to find MongoDB data.
		return TAG;
	}

	@Override
	protected String[] getEventTags() {
		String[] tags = {TIME,QUERY,DURATION};
		return tags;
	}

	@Override
	public void addDataPoint(String[] data, DataBuilder tuple) {
				
		/* The data is the query that was run. */
		String comment = getString(data, QUERY);
		
		/* Get the duration, and timestamp for the event. */
		double duration = getDouble(data, DURATION);
		// Time sets the x axis before the point is added, and duration is plotted as y.
		double time = getDouble(data, TIME);

		/* Timestaps don't by default make it into the data point layer. */
		numberAxisPair.getXAxis().setX(time);

		/* Add in the new point. */
		((TwoDimensionalDataImpl) tuple).addDataPointBuilder(duration, comment);
	}
}
