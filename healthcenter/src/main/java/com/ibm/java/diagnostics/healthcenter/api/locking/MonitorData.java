package com.ibm.java.diagnostics.healthcenter.api.locking;

/**
 * The counters of one inflated monitor at the time of a locking report.
 */
public interface MonitorData {

	public double getTime();

	public double getPercentMissed();

	public int getGetCount();

	public int getSlowCount();

	public int getNonRecursiveAttemptCount();

	public double getPercentUtilisation();

	/**
	 * A whole number, because any fraction of the row's hold time is dropped.
	 */
	public long getAverageHoldTime();

	public String getMonitorName();
}
