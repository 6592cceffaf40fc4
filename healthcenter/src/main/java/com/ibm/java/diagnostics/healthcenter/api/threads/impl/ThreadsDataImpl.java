/*
 * Exposes the threads subsystem of the JVM data model as ThreadData and CountData arrays, rebuilt
 * from the THREADS top-level data on each call rather than cached. Snapshots come from the THREADS
 * series and counts from THREAD_NUMBER; getLatestThreads and getAllThreads take timestamps from
 * the count series and select snapshot points with the same x value. Construction makes sure the
 * marshaller's thread event handler is running and registers an internal forwarder, so listeners
 * added here receive live thread events. startNotifying runs a daemon poller that sends a
 * notification when the newest snapshot or count time changes.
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
import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadEventListener;
import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadsData;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadEventHandler;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.Date;
import java.util.HashMap;

import javax.management.Notification;

/**
 * The Class ThreadsDataImpl. Implements ThreadsData.
 */
public class ThreadsDataImpl extends HealthCenterDataImpl implements ThreadsData {

	/**
	 * The newest notification objects of each kind; the polling thread replaces them each time it
	 * sends one.
	 */
	private Notification threadNotify;
	
	private Notification threadCountNotify;

	/**
	 * One forwarder per instance; its listener list is also the lock shared by addThreadListener,
	 * removeThreadListener and event delivery.
	 */
	private ThreadInternalEventListener internalThread = new ThreadInternalEventListener();
	
	public ThreadsDataImpl(Data data) {
		super(data);
		ThreadEventHandler threadEventHandler = MarshallerImpl.getMarshaller().getThreadEventHandler();
		// Start the handler only if it is not already running; each instance still registers its
		// own forwarder with it.
		if(!threadEventHandler.isAlive()){
			threadEventHandler.start();
		}
		threadEventHandler.addThreadEventListener(internalThread);
	}
	
	@Override
	public ThreadData[] getLatestThreads() {
		ThreadData[] threads = new ThreadData[0];
		Data threadData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		if(threadData!=null){
			Data uncastThreadDetails = threadData.getData(ThreadLabels.THREADS);
			Data uncastThreadNumber = threadData.getData(ThreadLabels.THREAD_NUMBER);
			// A missing series gives null, and casting null is allowed, so the null checks below
			// cover absent data.
			TwoDimensionalDataBuilder threadsData = (TwoDimensionalDataBuilder)uncastThreadDetails;
			TwoDimensionalDataBuilder threadNumberData = (TwoDimensionalDataBuilder)uncastThreadNumber;
			if(threadsData!=null&&threadsData.isEmpty()==false
					&&threadNumberData!=null&&threadNumberData.isEmpty()==false){
				// The newest snapshot time is the largest x in the count series, truncated to
				// long; only snapshot points whose raw x equals that whole number are returned.
				long timestamp = (long)threadNumberData.getMaxX().getRawX();
				threads = getThreadsForTime(timestamp);
			 }
		}
		return threads;
	}


	@Override
	public ThreadData[] getThreads() {
		ThreadData[] threads = new ThreadData[0];
		Data threadData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		if(threadData!=null){
			DataPointBuilder[] dataPoints = null;
			// When no event data exists the empty array from above is returned.
			dataPoints = getEventData(threadData,ThreadLabels.THREADS);
			if(dataPoints!=null){
				threads = new ThreadData[dataPoints.length];
				int count = 0;
				for(DataPointBuilder dPD: dataPoints){
					ThreadDataPointImpl tDP = (ThreadDataPointImpl)dPD;
					// A thread with no monitor data gets an empty array, never null.
					String[] monitors = new String[]{};
					TwoDimensionalDataBuilder monitorData = tDP.getMonitors();
					if(monitorData!=null){
						DataPointBuilder[] monitorPoints = monitorData.getDataPoints();
						int i = 0;
						monitors = new String[monitorPoints.length];
						for(DataPointBuilder monitorPoint: monitorPoints){
							// Each owned monitor is represented by the comment text of its data
							// point.
							monitors[i] = monitorPoint.getComment();
							i++;
						}
					}
					// Thread.State.valueOf throws IllegalArgumentException unless the stored state
					// is an exact enum constant name; this constructor carries monitor and lock
					// info but leaves the thread id at 0.
					threads[count] = new ThreadDataImpl(tDP.getRawX(),tDP.getComment(),
							Thread.State.valueOf(tDP.getState()),monitors,tDP.getContendedMonitor(),
							tDP.getContendedMonitorOwner(),tDP.getStackElements(),tDP.getMonitorInfo(),tDP.getLockInfo());
					count++;
				}
			}else{
				return threads;
			}
		}
		return threads;
	}
	
	
	@Override
	public CountData[] getThreadCounts() {
		Data threadData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		CountData[] eD = new CountData[0];
		DataPointBuilder[] dataPoints = null;
		if(threadData!=null){
			dataPoints = getEventData(threadData,ThreadLabels.THREAD_NUMBER);
			if(dataPoints!=null){
				eD = new CountData[dataPoints.length];
				int count = 0;
				for(DataPointBuilder dPD: dataPoints){
					// x is the sample time; the count is the y value truncated to long.
					eD[count] = new CountDataImpl(dPD.getRawX(),(long)dPD.getRawY());
					count++;
				}
			}else{
				return eD;
			}
		}
		return eD;
	}

	@Override
	protected String getRecommendationLabel() {
		return ThreadLabels.RECOMMENDATION_LABEL;
	}


	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.THREADS;
	}

	@Override
	public boolean deadlockDetected() {
		// A deadlock counts as detected when any critical recommendation's text contains the
		// deadlock label; the scan stops at the first match.
		String[] recommendations = getCriticalRecommendations();
		for(String rec: recommendations){
			if(rec.contains(ThreadLabels.DEADLOCK_DETECTED)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void startNotifying(){
		startNotifying(DEFAULT_NOTIFICATION);
	}
	
	/**
	 * Polls and sends notifications every delay milliseconds until the thread is interrupted.
	 */
	private class Updater extends Thread{
		
		Date threadTime;
		Date threadCountTime;
		long count = 0;
		long delay;
		
		public Updater(long d){
			// A requested delay below DEFAULT_NOTIFICATION is raised to it, so a request for 0
			// polls at the default rate.
			delay = DEFAULT_NOTIFICATION;
			if(d>=DEFAULT_NOTIFICATION){
				delay = d;
			}
		}
		
		@Override
		public void run(){
			while(true){
				try {
					if(getThreads()!=null&&getThreads().length>0){
						// Compares the newest entry's time with the time last notified.
						// Only a newer entry sends a notification.
						long latestThread = getThreads()[getThreads().length-1].getTime();
						if(threadTime==null||latestThread!=threadTime.getTime()){
							threadTime = new Date(latestThread);
							// count is shared by both notification kinds, so sequence numbers keep
							// rising across them; the user data names the kind of data that
							// changed.
							threadNotify = new Notification(null, ThreadsDataImpl.this, count++);
							threadNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.threads.ThreadData");
							sendNotification(threadNotify);
						}
					}
					if(getThreadCounts()!=null&&getThreadCounts().length>0){
						long latestCount = getThreadCounts()[getThreadCounts().length-1].getTime();
						if(threadCountTime==null||latestCount!=threadCountTime.getTime()){
							threadCountTime = new Date(latestCount);
							threadCountNotify = new Notification(null, ThreadsDataImpl.this, count++);
							threadCountNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.threads.ThreadCountData");
							sendNotification(threadCountNotify);
						}
					}
					// An interrupt during this sleep ends the loop through the catch below.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// Unless a later startNotifying replaced this thread, the interrupt is reported first.
					if(updater==this){
						Thread thread = Thread.currentThread();
						// Thread.getUncaughtExceptionHandler falls back to the thread's group when
						// no handler was set, so it does not return null here.
						thread.getUncaughtExceptionHandler().uncaughtException(thread,e);
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Written under the instance lock in startNotifying and read by the running poller to tell
	 * whether it has been replaced.
	 */
	private Updater updater;
	
	@Override
	public synchronized void startNotifying(long delay){
		// Each call starts another polling thread and interrupts the previous one, which then ends.
		Updater previous = updater;
		// Assigning the new poller before interrupting the old one makes the old poller see that
		// it was replaced and end silently.
		updater = new Updater(delay);
		if(previous!=null){
			previous.interrupt();
		}
		// Daemon, so an active poller never keeps the JVM from exiting.
		updater.setDaemon(true);
		updater.start();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.threads.ThreadsData#getAllThreads()
	 */
	@Override
	public HashMap<Long,ThreadData[]> getAllThreads(){
		CountData[] counts = getThreadCounts();
		HashMap<Long,ThreadData[]> threads = new HashMap<Long,ThreadData[]>();
		
		// One entry per count timestamp; repeated timestamps map to the same key and rebuild the
		// same snapshot.
		for(CountData count : counts){
			long timestamp = count.getTime();
			threads.put(new Long (timestamp), getThreadsForTime(timestamp));
		}
		
		return threads;
	}

	/**
	 * Collects the snapshot points whose raw x equals the timestamp into a scratch series and
	 * converts them to ThreadData; the result is empty when either series is missing or empty.
	 */
	private ThreadData[] getThreadsForTime(long timestamp) {
		ThreadData[] threads = new ThreadData[0];
		
		Data threadData = getJvmData().getTopLevelData(JVMLabels.THREADS);
		if(threadData!=null){
			Data uncastThreadDetails = threadData.getData(ThreadLabels.THREADS);
			Data uncastThreadNumber = threadData.getData(ThreadLabels.THREAD_NUMBER);
			TwoDimensionalDataBuilder threadsData = (TwoDimensionalDataBuilder)uncastThreadDetails;
			TwoDimensionalDataBuilder threadNumberData = (TwoDimensionalDataBuilder)uncastThreadNumber;
			if(threadsData!=null&&threadsData.isEmpty()==false
					&&threadNumberData!=null&&threadNumberData.isEmpty()==false){
				DataPointBuilder[] dataPoints = null;
				// The scratch series reuses the axes of the snapshot series so the copied points
				// keep their units.
				TwoDimensionalDataImpl impl = new TwoDimensionalDataImpl("data", threadsData.getAxisPair());
				dataPoints = getEventData(threadData,ThreadLabels.THREADS);
				for(DataPointBuilder point : dataPoints){
					if(point.getRawX()==timestamp)
						((TwoDimensionalDataBuilder)impl).addDataPointBuilder(point);
				}
				
				dataPoints = ((TwoDimensionalDataBuilder)impl).getDataPoints();
				if(dataPoints!=null){
					threads = new ThreadData[dataPoints.length];
					int count = 0;
					for(DataPointBuilder dPD: dataPoints){
						ThreadDataPointImpl tDP = (ThreadDataPointImpl)dPD;
						String[] monitors = new String[]{};
						TwoDimensionalDataBuilder monitorData = tDP.getMonitors();
						if(monitorData!=null){
							DataPointBuilder[] monitorPoints = monitorData.getDataPoints();
							int i = 0;
							monitors = new String[monitorPoints.length];
							for(DataPointBuilder monitorPoint: monitorPoints){
								monitors[i] = monitorPoint.getComment();
								i++;
							}
						}
						// This constructor omits monitor info, lock info and thread id, so those
						// keep their defaults of empty arrays and 0.
						threads[count] = new ThreadDataImpl(tDP.getRawX(),tDP.getComment(),
								Thread.State.valueOf(tDP.getState()),monitors,tDP.getContendedMonitor(),tDP.getContendedMonitorOwner(),tDP.getStackElements());
						count++;
					}
				}else{
					return threads;
				}
			}
		}
		
		return threads;
	}

	@Override
	public void addThreadListener(ThreadEventListener listener) {
		// Locks the same list that threadEvent holds while delivering, so a listener is never
		// added in the middle of delivery.
		synchronized(internalThread.getListeners()){
			internalThread.getListeners().add(listener);
		}
	}

	@Override
	public void removeThreadListener(ThreadEventListener listener) {
		synchronized(internalThread.getListeners()){
			internalThread.getListeners().remove(listener);
		}
	}
	
}
