/*
 * MonitorData whose eight final fields are set once in the constructor, with getters that return
 * them unchanged, so an instance never changes after it is built.
 */
package com.ibm.java.diagnostics.healthcenter.api.locking.impl;

import com.ibm.java.diagnostics.healthcenter.api.locking.MonitorData;

public class MonitorDataImpl implements MonitorData {

	/**
	 * The time is a double here, unlike the long used by TimeData.
	 */
	private final double time;
	private final double percentMissed;
	private final int getCount;
	private final int slowCount;
	private final int nonRecursiveAttemptCount;
	private final double percentUtilisation;
	private final long averageHoldTime;
	private final String monitorName;

	/**
	 * Stores each argument exactly as given, with no range or null checks. The parameters run
	 * time, percent missed, get count, slow count, non-recursive attempts, percent utilisation,
	 * hold time, name. Several neighbouring slots share a type (the three ints, and the doubles),
	 * so a caller that swaps two of them compiles without error.
	 */
	public MonitorDataImpl(double time, double percentMissed, int getCount, int slowCount,
			int nonRecursiveAttemptCount, double percentUtilisation, long averageHoldTime, String monitorName) {
		this.time = time;
		this.percentMissed = percentMissed;
		this.getCount = getCount;
		this.slowCount = slowCount;
		this.nonRecursiveAttemptCount = nonRecursiveAttemptCount;
		this.percentUtilisation = percentUtilisation;
		this.averageHoldTime = averageHoldTime;
		this.monitorName = monitorName;
	}

	public double getTime() {
		return time;
	}

	public double getPercentMissed() {
		return percentMissed;
	}

	public int getGetCount() {
		return getCount;
	}

	public int getSlowCount() {
		return slowCount;
	}

	public int getNonRecursiveAttemptCount() {
		return nonRecursiveAttemptCount;
	}

	public double getPercentUtilisation() {
		return percentUtilisation;
	}

	public long getAverageHoldTime() {
		return averageHoldTime;
	}

	public String getMonitorName() {
		return monitorName;
	}
}
