/*
 * Holds a thread pool's name, minimum and maximum size, and active thread count, all set once in
 * the constructor. Equality compares the name and the two sizes.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

public class ThreadPool {
	private final String poolName;
	private int minPoolSize;
	private int maxPoolSize;
	private int activeThreads;
	public ThreadPool(String poolName, int minPoolSize, int maxPoolSize, int activeThreads){
		this.poolName = poolName;
		this.minPoolSize = minPoolSize;
		this.maxPoolSize = maxPoolSize;
		this.activeThreads = activeThreads;

	}
	public int getActiveThreads(){
		return activeThreads;
	}
	public String getPoolName(){
		return poolName;
	}
	public int getMinPoolSize() {
		return minPoolSize;
	}
	public int getMaxPoolSize() {
		return maxPoolSize;
	}
	@Override
	public boolean equals(Object compare){
		// activeThreads is not compared, so two readings of the same pool with different active
		// counts are equal.
		if(((ThreadPool)compare).getPoolName().equals(poolName) &&
				((ThreadPool)compare).getMinPoolSize() == this.getMinPoolSize() &&
				((ThreadPool)compare).getMaxPoolSize() == this.getMaxPoolSize())
			return true;
		return false;
	}
}
