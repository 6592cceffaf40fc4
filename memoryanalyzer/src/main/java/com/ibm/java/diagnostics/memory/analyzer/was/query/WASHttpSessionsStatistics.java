/*
 * Plain data holder that getStats fills and the overview report reads. Sizes are in bytes,
 * timeouts are positive seconds with 0 meaning none seen, and both maps are keyed by application
 * id, holding session counts and summed retained bytes.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;

import java.util.HashMap;
import java.util.Map;

public class WASHttpSessionsStatistics {

	public int numSessions;
	public double averageSessionSize;
	public double averageSessionSizeWithOverhead;
	public long maxSesionSize;
	public long totalRetainedHeap;
	public long totalRetainedHeapWithOverhead;
	public int numUniqueUsers;
	public int numUniqueApplications;
	public EnhancedInstant firstCreated;
	public EnhancedInstant lastCreated;
	public EnhancedInstant firstAccessed;
	public EnhancedInstant lastAccessed;
	public int minTimeout;
	public int maxTimeout;
	public long jsfUsage;
	public Map<String, Long> sessionsByApp = new HashMap<String, Long>();
	public Map<String, Long> bytesByApp = new HashMap<String, Long>();
	
}
