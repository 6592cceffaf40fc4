/*
 * Exposes the threads subsystem of a JVM data model as ThreadData snapshots and CountData samples,
 * and polls for changes on a background thread. Each getter looks up the threads top-level data
 * afresh and builds new arrays, yielding an empty array when data is missing. Snapshots come from
 * the THREADS series, where a point's x is its sample time, and counts come from the THREAD_NUMBER
 * series as time/count pairs. getLatestThreads and getAllThreads join the two by keeping thread
 * points whose time equals a count sample's time. The daemon Updater notifies separately when the
 * newest time of either series changes.
 */
package com.ibm.java.diagnostics.healthcenter.api.threads.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.CountData;
import com.ibm.java.diagnostics.healthcenter.api.impl.CountDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadData;
import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadsData;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.Date;
import java.util.HashMap;

import javax.management.Notification;

@SuppressWarnings("serial")
public class ThreadsDataImpl extends HealthCenterDataImpl implements ThreadsData {
	
	/**
	 * Hold the last notifications sent; each Updater overwrites them.
	 */
	private Notification threadNotify;
	private Notification threadCountNotify;
	
	public ThreadsDataImpl(Data jvmData) {
		super(jvmData);
	}

	@Override
	public ThreadData[] getLatestThreads() {
		ThreadData [] datas = new ThreadData[0];
		Data topLevelData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		if (topLevelData!=null) {
			Data threadsData = topLevelData.getData(ThreadLabels.THREADS);
			Data threadNumberData = topLevelData.getData(ThreadLabels.THREAD_NUMBER);
			TwoDimensionalDataBuilder threadsBuilder = (TwoDimensionalDataBuilder)threadsData;
			TwoDimensionalDataBuilder threadNumberBuilder = (TwoDimensionalDataBuilder)threadNumberData;
		
			if (threadsBuilder != null && !threadsBuilder.isEmpty() && threadNumberBuilder != null && !threadNumberBuilder.isEmpty()) {
				// The latest snapshot is the one at the largest x of the thread-number series;
				// with counts at times 1000 and 2000, only thread points at 2000 are returned.
				datas=getThreadsForTime((long)threadNumberBuilder.getMaxX().getRawX());
			}
		}
		return datas;
	}

	@Override
	public ThreadData[] getThreads() {
		ThreadData [] datas = new ThreadData[0];
		Data topLevelData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		if (topLevelData!=null) {
			// Every thread point across all sample times is returned, not just the newest.
			DataPointBuilder [] eventData = getEventData(topLevelData, ThreadLabels.THREADS);
			if (eventData !=null) {
				datas = new ThreadData[eventData.length];
				int i =0;
				for (DataPointBuilder dpb : eventData) {
					ThreadDataPointImpl threadDataPoint = (ThreadDataPointImpl) dpb;
					
					String[] monitors = new String[0];
					// The comment of each point in the monitor series becomes one monitor name;
					// without a series, the monitor list is empty.
					TwoDimensionalDataBuilder TDM = threadDataPoint.getMonitors();
					if (TDM != null) {
						DataPointBuilder[] dpms = TDM.getDataPoints();
						int y = 0;
						monitors = new String[dpms.length];
						for (DataPointBuilder dpm : dpms) {
							monitors[y] = dpm.getComment();
							y++;
						}
					}
					
					// Thread.State.valueOf needs the stored state to match an enum constant name
					// exactly, or it throws IllegalArgumentException.
					datas[i] = new ThreadDataImpl((long)threadDataPoint.getRawX(), threadDataPoint.getComment(), Thread.State.valueOf(threadDataPoint.getState()), monitors, threadDataPoint.getContendedMonitor(), threadDataPoint.getContendedMonitorOwner(), threadDataPoint.getStackElements(), threadDataPoint.getMonitorInfo(), threadDataPoint.getLockInfo());
					i++;
				}
			}
		}
		return datas;
	}

	@Override
	public CountData[] getThreadCounts() {
		Data topLevelData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		CountData [] datas = new CountData[0];
		DataPointBuilder [] eventData = null;
		if (topLevelData!=null) {
			eventData = getEventData(topLevelData, ThreadLabels.THREAD_NUMBER);
			if (eventData != null) {
				datas = new CountData[eventData.length];
				int i = 0;
				for (DataPointBuilder builder: eventData) {
					// Each count point's raw x becomes the sample time and its raw y the thread
					// count, both truncated to long.
					datas[i] = new CountDataImpl((long)builder.getRawX(), (long)builder.getRawY());
					i++;
				}
			}
		}
		return datas;
	}

	@Override
	protected String getRecommendationLabel() {
		return ThreadLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.THREADS;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.threads.ThreadsData#deadlockDetected()
	 */
	public boolean deadlockDetected() {
		String [] messages = this.getCriticalRecommendations();
		for (String message: messages) {
			// The match is a substring test, so any critical recommendation containing the
			// deadlock text returns true at once.
			if (message.contains(ThreadLabels.DEADLOCK_DETECTED)) return true;
		}
		return false;
	}

	@Override
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}
	
	/**
	 * Each call starts another polling thread; none is stopped here.
	 */
	public void startNotifying(long interval) {
		Updater updateThread = new Updater(interval);
		updateThread.start();
	}
	
	public HashMap<Long, ThreadData[]> getAllThreads() {
		CountData [] counts = getThreadCounts();
		HashMap<Long, ThreadData[]> map = new HashMap<Long, ThreadData[]>();
		for (CountData count: counts) {
			long time = count.getTime();
			// Every count time triggers a full scan of the thread points, and a repeated time
			// overwrites the earlier map entry.
			map.put(new Long(time), getThreadsForTime(time));
		}
		return map;
	}
	
	/**
	 * Both series must be present and non-empty; otherwise the result is empty even when thread
	 * points exist.
	 */
	private ThreadData[] getThreadsForTime(long time) {
		ThreadData[] datas = new ThreadData[0];
		Data topLevelData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		if (topLevelData !=null) {
			Data threadsData = topLevelData.getData(ThreadLabels.THREADS);
			Data threadNumberData = topLevelData.getData(ThreadLabels.THREAD_NUMBER);
			TwoDimensionalDataBuilder threadsBuilder = (TwoDimensionalDataBuilder)threadsData;
			TwoDimensionalDataBuilder threadNumberBuilder = (TwoDimensionalDataBuilder)threadNumberData;
		
			if (threadsBuilder != null && !threadsBuilder.isEmpty() && threadNumberBuilder != null && !threadNumberBuilder.isEmpty()) {
				TwoDimensionalDataBuilder builder2 = null;
				DataPointBuilder [] eventData = getEventData(topLevelData, ThreadLabels.THREADS);
				// The temporary series reuses the threads series' axis pair so the filtered points
				// keep their axes; it serves only to collect the matches.
				builder2 = new TwoDimensionalDataImpl("data", threadsBuilder.getAxisPair());
				for (DataPointBuilder dpb : eventData) {
					// Only points whose raw x equals the requested time exactly are kept.
					if (dpb.getRawX()==time) {
						builder2.addDataPointBuilder(dpb);
					}
				}
				DataPointBuilder [] points = builder2.getDataPoints();
				if (points!= null) {
					datas = new ThreadData[points.length];
					int i =0;
					for (DataPointBuilder dpb : points) {
						ThreadDataPointImpl threadDataPoint = (ThreadDataPointImpl) dpb;
						
						String[] monitors = new String[0];
						TwoDimensionalDataBuilder TDM = threadDataPoint.getMonitors();
						if (TDM != null) {
							DataPointBuilder[] dpms = TDM.getDataPoints();
							int y = 0;
							monitors = new String[dpms.length];
							for (DataPointBuilder dpm : dpms) {
								monitors[y] = dpm.getComment();
								y++;
							}
						}
						
						// This constructor omits the monitor and lock info that getThreads passes.
						datas[i] = new ThreadDataImpl((long)threadDataPoint.getRawX(), threadDataPoint.getComment(), Thread.State.valueOf(threadDataPoint.getState()), monitors, threadDataPoint.getContendedMonitor(), threadDataPoint.getContendedMonitorOwner(), threadDataPoint.getStackElements());
						i++;
					}
				}
			}
		}
		return datas;
	}	
	

	private class Updater extends Thread {
		
		Date threadTime;
		Date threadCountTime;
		long count = 0;
		long delay = DEFAULT_NOTIFICATION;
		
		public Updater (long interval) {
			// Intervals below DEFAULT_NOTIFICATION keep the default delay, and the daemon flag
			// keeps the poller from holding the JVM open.
			if (interval >= DEFAULT_NOTIFICATION) delay = interval;
			setDaemon(true);
		}
		
		public void run() {
			while (true) {
				try {
					// Both data arrays are rebuilt on each call; the newest time is compared with
					// the one last notified, so only newer data sends a notification.
					if ((getThreads() != null && getThreads().length > 0 )&& (threadTime == null || (long) getThreads()[getThreads().length-1].getTime() != threadTime.getTime() )) {
						threadTime = new Date((long) getThreads()[getThreads().length-1].getTime());
						threadNotify = new Notification(null, ThreadsDataImpl.this, count++);
						threadNotify.setUserData(ThreadsData.THREADDATA);
						sendNotification(threadNotify);	
					}
						// Thread counts are checked the same way, and both kinds of notification
						// draw sequence numbers from one shared counter, so the numbers
						// interleave.
						if ((getThreadCounts() != null && getThreadCounts().length > 0 )&& (threadCountTime == null || (long) getThreadCounts()[getThreadCounts().length-1].getTime() != threadCountTime.getTime() )) {
							threadCountTime = new Date((long) getThreadCounts()[getThreadCounts().length-1].getTime());
							threadCountNotify = new Notification(null, ThreadsDataImpl.this, count++);
							threadCountNotify.setUserData(ThreadsData.THREADSCOUNTDATA);
							sendNotification(threadCountNotify);
						}
					Thread.sleep(delay);
				
				}
				catch (InterruptedException e) {
					// An interrupt is passed to the thread's uncaught-exception handler before the
					// loop returns, ending polling.
					Thread currentThread = Thread.currentThread();
					UncaughtExceptionHandler h = currentThread.getUncaughtExceptionHandler();
					h.uncaughtException(currentThread, e);
					return;
				}
			}
		}
	}
}
