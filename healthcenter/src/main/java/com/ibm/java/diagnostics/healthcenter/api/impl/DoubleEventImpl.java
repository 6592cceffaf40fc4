/*
 * Pairs a time stamp, held by TimeDataImpl, with one double value that getValue returns unchanged.
 */
package com.ibm.java.diagnostics.healthcenter.api.impl;

import com.ibm.java.diagnostics.healthcenter.api.DoubleEvent;

/**
 * Implementation of a double sized event
 */
public class DoubleEventImpl extends TimeDataImpl implements DoubleEvent {

	private double eventData;
	public DoubleEventImpl(double eventTime, double eventData) {
		super(eventTime);
		this.eventData = eventData;
	}

	@Override
	public double getValue() {
		return eventData;
	}

	
}
