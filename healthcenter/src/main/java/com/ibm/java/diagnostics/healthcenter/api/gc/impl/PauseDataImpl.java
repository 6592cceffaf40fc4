package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.PauseData;
import com.ibm.java.diagnostics.healthcenter.api.impl.DoubleEventImpl;

/**
 * Implementation of a piece of GC pause time data
 */
public class PauseDataImpl extends DoubleEventImpl implements PauseData {

	public PauseDataImpl(long eventTime, double eventData) {
		super(eventTime, eventData);

	}

	/**
	 * Returns the stored value unchanged, with no unit conversion.
	 */
	@Override
	public double getPauseTime() {
		return getValue();
	}

}
