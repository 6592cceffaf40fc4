/*
 * Holds the statistics for one lock at one time, and each field has its own setter. The
 * constructor fixes only the time and the lock name. Everything else is filled in afterwards
 * through the setters. Neither the setters nor the getters are synchronised, so callers should
 * finish setting an object before they pass it on.
 */
package com.ibm.java.diagnostics.healthcenter.api.locking.impl;

/**
 * The statistics of one named lock at one time.
 */
public class LockingEventObject {

	private long eventTime;
	private String lockName;
	private long averageHoldTime;
	/**
	 * The percentages are held as whole ints, so any fraction is lost here, whereas
	 * MonitorDataImpl keeps its percentages as doubles.
	 */
	private int percentMiss;
	private int percentUtilisation;
	private int recursiveAcquires;
	private int slowAcquire;
	private int tier2Spins;
	private int tier3Spins;
	private int totalGets;
	/**
	 * This stays false unless setJavaMonitor(true) is called.
	 */
	private boolean javaMonitor;

	/**
	 * Each numeric statistic starts at 0 and javaMonitor starts at false until its setter runs, so
	 * a reader cannot tell "not set" apart from a real zero.
	 */
	public LockingEventObject(long eventTime, String lockName) {
		this.eventTime = eventTime;
		this.lockName = lockName;
	}

	public long getEventTime() {
		return eventTime;
	}

	public String getLockName() {
		return lockName;
	}

	public long getAverageHoldTime() {
		return averageHoldTime;
	}

	public void setAverageHoldTime(long averageHoldTime) {
		this.averageHoldTime = averageHoldTime;
	}

	public int getPercentMiss() {
		return percentMiss;
	}

	public void setPercentMiss(int percentMiss) {
		this.percentMiss = percentMiss;
	}

	public int getPercentUtilisation() {
		return percentUtilisation;
	}

	public void setPercentUtilisation(int percentUtilisation) {
		this.percentUtilisation = percentUtilisation;
	}

	public int getRecursiveAcquires() {
		return recursiveAcquires;
	}

	public void setRecursiveAcquires(int recursiveAcquires) {
		this.recursiveAcquires = recursiveAcquires;
	}

	public int getSlowAcquire() {
		return slowAcquire;
	}

	public void setSlowAcquire(int slowAcquire) {
		this.slowAcquire = slowAcquire;
	}

	public int getTier2Spins() {
		return tier2Spins;
	}

	public void setTier2Spins(int tier2Spins) {
		this.tier2Spins = tier2Spins;
	}

	public int getTier3Spins() {
		return tier3Spins;
	}

	public void setTier3Spins(int tier3Spins) {
		this.tier3Spins = tier3Spins;
	}

	public int getTotalGets() {
		return totalGets;
	}

	public void setTotalGets(int totalGets) {
		this.totalGets = totalGets;
	}

	public boolean isJavaMonitor() {
		return javaMonitor;
	}

	public void setJavaMonitor(boolean javaMonitor) {
		this.javaMonitor = javaMonitor;
	}
}
