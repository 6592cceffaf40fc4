/*
 * Turns each parsed http event into one chart point, with the event's time as the x value, its
 * duration as the y value and a "method:url" string as the point's comment.
 */
package com.ibm.java.diagnostics.healthcenter.events.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

public class HttpEventParser extends EventParser {

	public static final String TAG = "http"; //$NON-NLS-1$

	private static final String TIME = "time"; //$NON-NLS-1$
	private static final String METHOD = "method"; //$NON-NLS-1$
	private static final String URL = "url"; //$NON-NLS-1$ 
	private static final String DURATION = "duration"; //$NON-NLS-1$


	@Override
	protected String getEventLabel() {
		return TAG;
	}

	@Override
	protected String[] getEventTags() {
		String[] tags = { TIME, METHOD, URL, DURATION };
		return tags;
	}

	@Override
	public void addDataPoint(String[] data, DataBuilder tuple) {
		// For example, the method GET and the url /a give the comment "GET:/a".
		String comment =  getString(data, METHOD) + COLON + getString(data, URL);
		double duration = getDouble(data, DURATION);
		double time = getDouble(data, TIME);  
		
		// Time is written onto the shared x-axis before the point is added; numberAxisPair is only
		// created inside parse, so this method relies on parse having run first.
		numberAxisPair.getXAxis().setX(time);
		((TwoDimensionalDataImpl) tuple).addDataPointBuilder(duration, comment);
	}

}
