package com.ibm.java.diagnostics.healthcenter.locking.data;

/**
 * The counters of one monitor in one locking report.
 */
public class MonitorMetrics {

	private final long timeMillis;
	private long intervalTime;
	private String name;
	private double percentMiss;
	private double gets;
	private double nonRecursive;
	private double slow;
	private double recursive;
	private double tier2;
	private double tier3;
	private double percentUtil;
	private double averageHoldTime;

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

	public double getPercentMiss() {
		return percentMiss;
	}

	public void setPercentMiss(double percentMiss) {
		this.percentMiss = percentMiss;
	}

	public double getGets() {
		return gets;
	}

	public void setGets(double gets) {
		this.gets = gets;
	}

	public double getNonRecursive() {
		return nonRecursive;
	}

	public void setNonRecursive(double nonRecursive) {
		this.nonRecursive = nonRecursive;
	}

	public double getSlow() {
		return slow;
	}

	public void setSlow(double slow) {
		this.slow = slow;
	}

	public double getRecursive() {
		return recursive;
	}

	public void setRecursive(double recursive) {
		this.recursive = recursive;
	}

	public double getTier2() {
		return tier2;
	}

	public void setTier2(double tier2) {
		this.tier2 = tier2;
	}

	public double getTier3() {
		return tier3;
	}

	public void setTier3(double tier3) {
		this.tier3 = tier3;
	}

	public double getPercentUtil() {
		return percentUtil;
	}

	public void setPercentUtil(double percentUtil) {
		this.percentUtil = percentUtil;
	}

	public double getAverageHoldTime() {
		return averageHoldTime;
	}

	public void setAverageHoldTime(double averageHoldTime) {
		this.averageHoldTime = averageHoldTime;
	}
}
