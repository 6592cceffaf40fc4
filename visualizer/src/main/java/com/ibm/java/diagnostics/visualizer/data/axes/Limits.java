/*
 * Holds localised label strings for real and normalised x and y limits.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

import com.ibm.java.diagnostics.visualizer.util.Messages;

public interface Limits {

	/**
	 * As static final fields, these are read from the message bundle once, when the interface is
	 * initialised, and later locale changes do not refresh them.
	 */
	public static final String REAL_X_LIMITS = Messages.getString("LimitChopper.real.x.limits");
	public static final String REAL_Y_LIMITS = Messages.getString("LimitChopper.real.y.limits");
	public static final String REAL_X_LIMITS_NORMALISED = Messages.getString("LimitChopper.real.normalised.x.limits");
	public static final String REAL_Y_LIMITS_NORMALISED = Messages.getString("LimitChopper.real.normalised.y.limits");	
	
}
