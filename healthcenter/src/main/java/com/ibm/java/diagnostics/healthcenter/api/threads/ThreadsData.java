/*
 * Declares the threads view of health-center data: per-sample thread snapshots, thread-count
 * samples, a deadlock flag, and listener registration with periodic change notifications.
 */
package com.ibm.java.diagnostics.healthcenter.api.threads;

import com.ibm.java.diagnostics.healthcenter.api.CountData;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

import java.util.HashMap;

public interface ThreadsData extends HealthCenterData {
	public static final String THREADDATA = "com.ibm.java.diagnostics.healthcenter.api.threads.ThreadData";
	public static final String THREADSCOUNTDATA = "com.ibm.java.diagnostics.healthcenter.api.threads.ThreadCountData";
	
	public ThreadData [] getThreads ();
	public CountData [] getThreadCounts ();
	public boolean deadlockDetected ();
	public ThreadData [] getLatestThreads ();
	/**
	 * Maps each thread-count sample time to the thread snapshots recorded at that time.
	 */
	public HashMap<Long, ThreadData[]> getAllThreads ();

	public void startNotifying(long delay);

	public void addThreadListener(ThreadEventListener listener);

	public void removeThreadListener(ThreadEventListener listener);
}
