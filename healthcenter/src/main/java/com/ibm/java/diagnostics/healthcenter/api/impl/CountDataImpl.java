/*
 * Pairs a time stamp, held by TimeDataImpl, with a whole-number count given at construction.
 */
package com.ibm.java.diagnostics.healthcenter.api.impl;

import com.ibm.java.diagnostics.healthcenter.api.CountData;

/**
 * Implementation of a piece of count data
 */
public class CountDataImpl extends TimeDataImpl implements CountData {

	private long count = 0;
	public CountDataImpl(double eventTime, long eventData) {
		super(eventTime);
		this.count = eventData;
	}

	@Override
	public long getCount() {
		return count;
	}

}
