/*
 * Holds one event time as a long.
 */
package com.ibm.java.diagnostics.healthcenter.api.impl;

import com.ibm.java.diagnostics.healthcenter.api.TimeData;

public class TimeDataImpl implements TimeData {

	protected long eventTime;

	/**
	 * The cast drops any fraction, so 1500.9 becomes 1500.
	 */
	public TimeDataImpl(double eventTime) {
		this.eventTime = (long)eventTime;
	}

	@Override
	public long getTime() {
		return eventTime;
	}

}
