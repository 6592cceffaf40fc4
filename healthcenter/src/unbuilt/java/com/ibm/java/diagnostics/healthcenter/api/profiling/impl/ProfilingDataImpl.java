/*
 * Exposes profiling samples from a JVM data model as MethodProfileData objects and polls for
 * changes on a background thread. getProfilingEvents looks up the profiling subsystem and its
 * profile table on every call and copies each row into a new array. It returns an empty array when
 * the subsystem, table or contents are absent. startNotifying launches a daemon Updater that
 * re-reads the events, sends a notification tagged PROFILEDATA through the inherited
 * sendNotification, and then sleeps.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfileData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.ProfilingData;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingTableDataImpl;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingTableRow;

import java.util.Date;

import javax.management.Notification;

@SuppressWarnings("serial")
public class ProfilingDataImpl extends HealthCenterDataImpl implements ProfilingData {

	/**
	 * Holds the most recent notification sent; every Updater thread started on this instance
	 * overwrites it.
	 */
	private Notification profileNotify;
	
	public ProfilingDataImpl(Data jvmData) {
		super(jvmData);
	}

	public MethodProfileData[] getProfilingEvents() {
		MethodProfileData [] datas = new MethodProfileData[0];
		// An empty array rather than null is returned when no profiling subsystem exists, so
		// callers can iterate without a check.
		if (getJvmData().getTopLevelData(JVMLabels.PROFILING) == null) return datas;
		ProfilingTableDataImpl data =  (ProfilingTableDataImpl) ((DataBuilder) (SubsystemDataBuilder) getJvmData().getTopLevelData(JVMLabels.PROFILING)).getData(ProfilingLabels.PROFILE_TABLE);
		ProfilingTableRow [] rows = null;
		if (data!=null) rows = data.getContents();
		if (rows !=null) {
			datas = new MethodProfileData[rows.length];
			int i = 0;
			for (ProfilingTableRow row: rows) {
				// Rows map one to one and in order, so the result length always equals the row
				// count.
				datas[i] = new MethodProfileDataImpl(getJvmData(), row.getMethodName(), row.getMethodId(), row.getCumulativePercentage(), row.getPercentage(), row.getSampleCount());
				i++;
			}
		}
		return datas;
	}

	@Override
	protected String getRecommendationLabel() {
		return ProfilingLabels.PROFILE_INTERPRETATION;
	}

	@Override
	protected String getSubsystemLabel() {
			return JVMLabels.PROFILING;
	}

	@Override
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}
	
	/**
	 * Each call starts a new polling thread that runs until interrupted, so repeated calls add
	 * threads that each send their own notifications.
	 */
	public void startNotifying(long interval) {		
		// The thread is not kept, so it can only be stopped by interrupting it by some other
		// route.
		Updater updateThread = new Updater(interval);
		updateThread.start();
	}
	
	private class Updater extends Thread {
		
		Date profileTime;
		long count = 0;
		long delay = DEFAULT_NOTIFICATION;
	
		public Updater (long interval) {
			// Intervals below DEFAULT_NOTIFICATION are ignored, so the delay never drops under the
			// default; an interval of 0 keeps the default.
			if (interval >= DEFAULT_NOTIFICATION) delay = interval;
			// As a daemon the poller does not keep the JVM alive on its own.
			setDaemon(true);
		}
		
		public void run() {
			while (true) {
				try {
					profileTime = new Date();
					// getProfilingEvents rebuilds the whole array on each call here, and a
					// notification is sent only when at least one entry exists and the last
					// entry's latest profile time differs from the clock time just taken.
					if ((getProfilingEvents() != null) && (getProfilingEvents().length > 0 )&& (getProfilingEvents()[getProfilingEvents().length-1].getMethodProfileTimes()[getProfilingEvents()[getProfilingEvents().length-1].getMethodProfileTimes().length-1].getTime() != profileTime.getTime()) ) {
						// The source is the outer instance and the sequence number is this
						// thread's counter, which increases by one per notification.
						profileNotify = new Notification(null, ProfilingDataImpl.this, count++);
						profileNotify.setUserData(ProfilingData.PROFILEDATA);
						sendNotification(profileNotify);
					}
					Thread.sleep(delay);
				
				}
				catch (InterruptedException e) {
					// An interrupt is handed to the thread's uncaught-exception handler and then
					// ends the loop, which is the only exit from it.
					Thread currentThread = Thread.currentThread();
					UncaughtExceptionHandler h = currentThread.getUncaughtExceptionHandler();
					h.uncaughtException(currentThread, e);
					return;
				}
			}
		}
	}

}
