/*
 * Stores the statistics reported for one named lock: miss percentage, slow and recursive acquires,
 * total gets, spin counts, utilisation, average hold time, and whether it is a Java monitor. The
 * name and event time come from the constructor; every other value arrives through its setter.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class LockingInternalObject extends BaseInternalObject {

	private String lockName;
	/**
	 * Unset counters read as 0, the Java default, so an unreported value cannot be told apart from
	 * a real zero.
	 */
	private int percentMiss;
	private int slowAcquire;
	private int totalGets;
	private int recursiveAcquires;
	private int tier2Spins;
	private int tier3Spins;
	private int percentUtilisation;
	private long averageHoldTime;
	private boolean isJavaMonitor;
	
	public LockingInternalObject (long eventTime, String lockName) {
		super(eventTime);
		
		this.lockName = lockName;
	}
	
	public String getLockName() {
		return lockName;
	}
	
	public int getPercentMiss() {
		return percentMiss;
	}

	public int getTotalGets() {
		return totalGets;
	}
	
	public int getSlowAcquire() {
		return slowAcquire;
	}

	public int getRecursiveAcquires() {
		return recursiveAcquires;
	}

	public int getTier2Spins() {
		return tier2Spins;
	}

	public int getTier3Spins() {
		return tier3Spins;
	}

	public int getPercentUtilisation() {
		return percentUtilisation;
	}

	public long getAverageHoldTime() {
		return averageHoldTime;
	}

	public void setLockName(String lockName) {
		this.lockName = lockName;
	}

	public void setPercentMiss(int percentMiss) {
		this.percentMiss = percentMiss;
	}

	public void setSlowAcquire(int slowAcquire) {
		this.slowAcquire = slowAcquire;
	}
	
	public void setRecursiveAcquires(int recursiveAcquires) {
		this.recursiveAcquires = recursiveAcquires;
	}

	public void setTier2Spins(int tier2Spins) {
		this.tier2Spins = tier2Spins;
	}

	public void setTier3Spins(int tier3Spins) {
		this.tier3Spins = tier3Spins;
	}

	public void setPercentUtilisation(int percentUtilisation) {
		this.percentUtilisation = percentUtilisation;
	}

	public void setAverageHoldTime(long averageHoldTime) {
		this.averageHoldTime = averageHoldTime;
	}

	public void setTotalGets(int totalGets) {
		this.totalGets = totalGets;
	}

	public boolean isJavaMonitor() {
		return isJavaMonitor;
	}

	/**
	 * The flag defaults to false, so a lock counts as not a Java monitor unless this is called.
	 */
	public void setJavaMonitor(boolean isJavaMonitor) {
		this.isJavaMonitor = isJavaMonitor;
	}
	
	
	
}
