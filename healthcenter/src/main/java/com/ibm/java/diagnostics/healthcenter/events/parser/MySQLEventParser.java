/*
 * Turns each mysql event record into one point on the tuple, with the query duration as its value
 * and the query text as its label, at the event time.
 */
package com.ibm.java.diagnostics.healthcenter.events.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

public class MySQLEventParser extends EventParser {

	/* The tag used to identify this data tuple. */
	public static final String TAG = "mysql";
	
	/* The parameters that apply to this tuple. */
	private static final String TIME = "time";
	private static final String QUERY = "query";
	private static final String DURATION = "duration";
	
	@Override
	protected String getEventLabel() {
		return TAG;
	}

	@Override
	protected String[] getEventTags() {
		String[] tags = {TIME,QUERY,DURATION};
		return tags;
	}

	@Override
	public void addDataPoint(String[] data, DataBuilder tuple) {
	
		String comment = getString(data, QUERY);
		double duration = getDouble(data, DURATION);
		double time = getDouble(data, TIME);
		// The add call takes only duration and comment, so the timestamp is set first on the
		// inherited axis pair.
		numberAxisPair.getXAxis().setX(time);
		((TwoDimensionalDataImpl) tuple).addDataPointBuilder(duration, comment);
	}
}
