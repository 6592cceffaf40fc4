/*
 * Holds the counters of one monitor from one locking report. The report time is fixed when the
 * object is made. Every other field starts at zero, or null for the name, until its setter is
 * called, and the setters take values as given with no range checks.
 */
package com.ibm.java.diagnostics.healthcenter.locking.data;

/**
 * The counters of one monitor in one locking report.
 */
public class MonitorMetrics {

	/**
	 * The only final field; it ties the counters to the report time they came from.
	 */
	private final long timeMillis;
	private long intervalTime;
	private String name;
	/**
	 * Percentages are whole numbers here, while LockingTableRow gives miss and utilisation
	 * percentages as double.
	 */
	private int percentMiss;
	private int gets;
	private int nonRecursive;
	private int slow;
	private int recursive;
	private int tier2;
	private int tier3;
	private int percentUtil;
	/**
	 * Stored as a long, while LockingTableRow reports average hold time as a double.
	 */
	private long averageHoldTime;

	public MonitorMetrics(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public long getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPercentMiss() {
		return percentMiss;
	}

	public void setPercentMiss(int percentMiss) {
		this.percentMiss = percentMiss;
	}

	public int getGets() {
		return gets;
	}

	public void setGets(int gets) {
		this.gets = gets;
	}

	public int getNonRecursive() {
		return nonRecursive;
	}

	public void setNonRecursive(int nonRecursive) {
		this.nonRecursive = nonRecursive;
	}

	public int getSlow() {
		return slow;
	}

	public void setSlow(int slow) {
		this.slow = slow;
	}

	public int getRecursive() {
		return recursive;
	}

	public void setRecursive(int recursive) {
		this.recursive = recursive;
	}

	public int getTier2() {
		return tier2;
	}

	public void setTier2(int tier2) {
		this.tier2 = tier2;
	}

	public int getTier3() {
		return tier3;
	}

	public void setTier3(int tier3) {
		this.tier3 = tier3;
	}

	public int getPercentUtil() {
		return percentUtil;
	}

	public void setPercentUtil(int percentUtil) {
		this.percentUtil = percentUtil;
	}

	public long getAverageHoldTime() {
		return averageHoldTime;
	}

	public void setAverageHoldTime(long averageHoldTime) {
		this.averageHoldTime = averageHoldTime;
	}
}
