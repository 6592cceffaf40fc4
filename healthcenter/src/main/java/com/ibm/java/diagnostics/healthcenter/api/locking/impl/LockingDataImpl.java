/*
 * Reads the inflated Java and system monitor tables from the locking section of the JVM data model
 * and turns each row into MonitorData stamped with the table's x-axis time. The constructor makes
 * sure the marshaller's locking event handler is running and registers an internal listener, whose
 * listener list addLockingListener fills. startNotifying runs a daemon Updater thread that polls
 * both tables and sends a JMX notification when the newest sample time differs from the last one
 * notified. The notifier field holds the current poller, and a new call replaces and interrupts
 * the old one.
 */
package com.ibm.java.diagnostics.healthcenter.api.locking.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.locking.LockingData;
import com.ibm.java.diagnostics.healthcenter.api.locking.LockingEventListener;
import com.ibm.java.diagnostics.healthcenter.api.locking.MonitorData;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.LockingTableRow;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorTableData;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingEventHandler;

import java.util.Date;

import javax.management.Notification;

public class LockingDataImpl extends HealthCenterDataImpl implements LockingData {

	/**
	 * Each field holds the most recent notification sent for its table and is overwritten on each
	 * send.
	 */
	private Notification javaMonitorNotify;
	private Notification systemMonitorNotify;

	/**
	 * One listener object per instance, registered with the shared locking event handler; its list
	 * receives the listeners added through addLockingListener.
	 */
	private LockingInternalEventListener internalLocking = new LockingInternalEventListener();

	public LockingDataImpl(Data jvmData) {
		super(jvmData);
		LockingEventHandler lockingEventHandler = MarshallerImpl.getMarshaller().getLockingEventHandler();
		// Thread.start throws IllegalThreadStateException on a thread that is already running, so
		// the shared handler is started only when it is not alive.
		if (!lockingEventHandler.isAlive()) {
			lockingEventHandler.start();
		}
		lockingEventHandler.addLockingEventListener(internalLocking);
	}

	protected String getRecommendationLabel() {
		return LockingLabels.RECOMMENDATION_LABEL;
	}

	protected String getSubsystemLabel() {
		return JVMLabels.LOCKING;
	}
	
	public MonitorData[] getInflatedJavaMonitors() {
		return getMonitors(LockingLabels.JAVA_MONITORS_LABEL);
	}
	
	public MonitorData[] getInflatedSystemMonitors() {
		return getMonitors(LockingLabels.SYSTEM_MONITORS_LABEL);
	}
	
	/**
	 * Returns an empty array, not null, when the locking section or the requested table is absent.
	 */
	private MonitorData[] getMonitors(String type) {
		MonitorData[] monitors = new MonitorData[0];
		Data locking = getJvmData().getTopLevelData(JVMLabels.LOCKING);
		if (locking != null) {
			// The entry under the label must be a MonitorTableData, or this cast throws
			// ClassCastException.
			MonitorTableData tableData = (MonitorTableData)locking.getData(type);
			if (tableData != null) {
				// Every row from one table gets this same time, so the array describes a single
				// snapshot.
				double time = tableData.getXAxis().getX();
				LockingTableRow[] rows = tableData.getContents();
				monitors = new MonitorData[rows.length];
				int counter= 0;
				for (LockingTableRow row : rows) {
					// The average hold time is truncated to long, so 2.9 becomes 2.
					monitors[counter] = new MonitorDataImpl(time, row.getPercentMissed(), row.getGetCount(), 
							row.getSlowCount(), row.getNonRecursiveAttemptCount(), row.getPercentUtilisation(), 
							(long)row.getAverageHoldTime(), row.getMonitorName());
					counter++;
				}
			}
		}
		return monitors;
	}

	public void addLockingListener(LockingEventListener listener) {
		// Additions are made while holding the list's own monitor.
		synchronized (internalLocking.getListeners()) {
			internalLocking.getListeners().add(listener);
		}
	}

	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}
	
	/**
	 * Current poller; a thread compares itself with this field on interrupt to learn whether it
	 * was replaced.
	 */
	private Updater notifier;

	public synchronized void startNotifying(long delay) {
		// Each call starts another polling thread and interrupts the previous one, which then ends.
		Updater previous = notifier;
		// Assigning the new thread before interrupting the old one means the old thread sees
		// notifier != this and returns quietly.
		notifier = new Updater(delay);
		if (previous != null) {
			previous.interrupt();
		}
		// Daemon, so the poller does not keep the JVM running.
		notifier.setDaemon(true);
		notifier.start();
	}
	
	/**
	 * Polling thread: it runs until it is interrupted.
	 */
	private class Updater extends Thread {

		/**
		 * Sequence numbers for the notifications, shared by both tables and incremented once per
		 * notification sent.
		 */
		long count = 0;
		long delay = DEFAULT_NOTIFICATION;
		private Date javaMonitorTime;
		private Date systemMonitorTime;

		public Updater(long delay) {
			// A delay below DEFAULT_NOTIFICATION is ignored and the default kept; for example, 0
			// polls at the default rate.
			if (delay >= DEFAULT_NOTIFICATION) {
				this.delay = delay;
			}
		}

		public void run() {
			// The reference times start at now and then hold the time of the last sample notified.
			javaMonitorTime = new Date();
			systemMonitorTime = new Date();
			while (true) {
				try {
					//Notify about latest events
					if(getInflatedJavaMonitors() != null){
						if(getInflatedJavaMonitors().length > 0){
							// Fires only when the newest row's time differs from the stored time.
							// Because all rows share the table time, this fires once per new table
							// snapshot.
							if(getInflatedJavaMonitors()[getInflatedJavaMonitors().length - 1].getTime() != javaMonitorTime.getTime()){
								javaMonitorNotify = new Notification(null, LockingDataImpl.this, count++);
								javaMonitorNotify.setUserData(JAVAMONITORDATA);
								sendNotification(javaMonitorNotify);
								javaMonitorTime = new Date((long) getInflatedJavaMonitors()[getInflatedJavaMonitors().length - 1].getTime());
							}
						}
					}
					
					// Same check for system monitors, with its own reference time and the same
					// count.
					if(getInflatedSystemMonitors() != null){
						if(getInflatedSystemMonitors().length > 0){
							if(getInflatedSystemMonitors()[getInflatedSystemMonitors().length - 1].getTime() != systemMonitorTime.getTime()){
								systemMonitorNotify = new Notification(null, LockingDataImpl.this, count++);
								systemMonitorNotify.setUserData(SYSTEMMONITORDATA);
								sendNotification(systemMonitorNotify);	
								systemMonitorTime = new Date((long) getInflatedSystemMonitors()[getInflatedSystemMonitors().length - 1].getTime());
							}
						}
					}
				
					// The interrupt from startNotifying or another caller most often arrives here
					// during the sleep.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// The interrupt ends the loop; unless a later startNotifying replaced this
					// thread, it first goes to the thread's uncaught exception handler.
					if (notifier == this) {
						Thread thread = Thread.currentThread();
						thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
					}
					return;
				}

			}
		}
	}	

}
