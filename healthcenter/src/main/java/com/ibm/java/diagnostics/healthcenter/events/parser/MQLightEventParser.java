package com.ibm.java.diagnostics.healthcenter.events.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

public class MQLightEventParser extends EventParser {

	/* The tag used to identify this data tuple. */
	public static final String TAG = "mqlight";
	
	/* The parameters that apply to this tuple. */
	private static final String TIME = "time";
	/**
	 * These names, in the order returned by getEventTags, are the field tags used to look up
	 * values in each incoming record.
	 */
	private static final String CLIENTID = "clientid";
	private static final String DATA = "data";
	private static final String METHOD = "method";
	private static final String TOPIC = "topic";
	private static final String DURATION = "duration";
	private static final String QOS = "qos";
	
	@Override
	protected String getEventLabel() {
		// This label matches TAG, so the summariser looks up MQLight data by the same string.
		return TAG;
	}

	@Override
	protected String[] getEventTags() {
		String[] tags = {TIME,CLIENTID,DATA,METHOD,TOPIC,DURATION,QOS};
		return tags;
	}

	@Override
	public void addDataPoint(String[] data, DataBuilder tuple) {
		
		/* Construct data description. */
		String comment = new StringBuilder(String.valueOf(getString(data, CLIENTID))).append(":") //$NON-NLS-1$
				.append(getString(data, METHOD)).append(":") //$NON-NLS-1$
				.append(getString(data, TOPIC)).append(":") //$NON-NLS-1$
				.append(getString(data, DATA)).toString();
		
		/* Append QoS if we have a value. */
		if (!getValue(data, QOS).isEmpty()) {
			// A QoS field is appended only when present, so a point's description has four
			// colon-separated parts without one and five with one.
			comment = new StringBuilder(String.valueOf(comment)).append(":") //$NON-NLS-1$
					.append(getString(data, QOS)).toString();
		}
		
		/* Get the duration, and timestamp for the event. */
		double duration = getDouble(data, DURATION);
		// Duration becomes the y value and time the x value, so the summariser's average and
		// maximum are taken over durations.
		double time = getDouble(data, TIME);

		/* Timestaps don't by default make it into the data point layer. */
		numberAxisPair.getXAxis().setX(time);

		/* Add in the new point. */
		((TwoDimensionalDataImpl) tuple).addDataPointBuilder(duration, comment);
	}
}
