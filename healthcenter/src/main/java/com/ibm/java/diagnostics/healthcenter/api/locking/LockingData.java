/*
 * JMX notification emitter for the inflated Java and system monitor data, plus listener
 * registration.
 */
package com.ibm.java.diagnostics.healthcenter.api.locking;

import javax.management.NotificationEmitter;

public interface LockingData extends NotificationEmitter {

	/**
	 * User-data strings that LockingDataImpl's poller puts on notifications; one string is used
	 * per monitor table.
	 */
	public static final String JAVAMONITORDATA =  "com.ibm.java.diagnostics.healthcenter.api.threads.JavaMonitorData";
	public static final String SYSTEMMONITORDATA =  "com.ibm.java.diagnostics.healthcenter.api.threads.SystemMonitorData";
	
	public MonitorData[] getInflatedJavaMonitors();
	
	public MonitorData[] getInflatedSystemMonitors();
	
	public void startNotifying(long delay);

	public void addLockingListener(LockingEventListener listener);
	
	
}
