/*
 * Exposes the method trace part of the JVM data tree as a flat array of events, and can poll that
 * tree on a background daemon thread to send JMX notifications when new events appear.
 * getMethodTraceEvents walks method nodes, then their per-thread nodes, then each thread's data
 * points, and turns every exit point into one event. startNotifying creates an Updater that loops
 * over getMethodTraceEvents and sendNotification. The updater field is shared between callers of
 * startNotifying and the polling thread, which reads it to learn whether it has been replaced.
 */
package com.ibm.java.diagnostics.healthcenter.api.methodtrace.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.methodtrace.MethodTraceData;
import com.ibm.java.diagnostics.healthcenter.api.methodtrace.MethodTraceEvent;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;
import com.ibm.java.diagnostics.healthcenter.methodtrace.data.MethodTraceExitDataPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import javax.management.Notification;

public class MethodTraceDataImpl  extends HealthCenterDataImpl implements MethodTraceData {
	
	/**
	 * Most recent notification built by the polling thread.
	 */
	private Notification mtNotify;
	
	/**
	 * Current polling thread, or null before the first startNotifying; reassigned only inside the
	 * synchronized startNotifying.
	 */
	private Updater updater;
	
	public MethodTraceDataImpl(Data data) {
		super(data);
	}

	@Override
	protected String getRecommendationLabel() {
		return MethodTraceLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.METHODTRACE;
	}
	
	@Override
	public MethodTraceEvent[] getMethodTraceEvents() {
		
		// Null when no method trace data exists, in which case the empty default array below is
		// returned, so the result is never null.
		Data mtData = getJvmData().getTopLevelData(JVMLabels.METHODTRACE);
		ArrayList<MethodTraceEvent> allMethods = new ArrayList<MethodTraceEvent>();
		MethodTraceEvent[] mTE = new MethodTraceEvent[0];
		
		if(mtData != null){
			Data[] methods = mtData.getChildren();

			if(methods != null) {
				for(Data method: methods) {
					// Children of any other type are skipped, as are thread nodes that are not
					// two-dimensional.
					if(method instanceof StringDataBuilder) {
						Data[] threads = method.getChildren();
						if(threads != null) {
							for(Data thread: threads) {
								if(thread instanceof TwoDimensionalDataBuilder) {
									List<DataPointBuilder> points = ((TwoDimensionalDataBuilder) thread).getAllDataPoints();
									ListIterator<DataPointBuilder> iterator = points.listIterator();
									while (iterator.hasNext())
									{
										DataPointBuilder point = iterator.next();
										// Only exit points yield events; every other point type is
										// passed over.
										if(point instanceof MethodTraceExitDataPoint) {
											MethodTraceExitDataPoint exitPoint = ((MethodTraceExitDataPoint) point);
											String threadName = thread.getLabel();
											// The ID is read as hexadecimal, so "1a" gives 26; a
											// non-hex ID throws NumberFormatException out of this
											// method.
											Long threadID = Long.parseLong(thread.getID(), 16);
											// Start is derived from the exit time and the recorded
											// duration, e.g. exit 1500 with duration 200 gives
											// start 1300 and end 1500.
											double start = exitPoint.getRawX() - exitPoint.getDurationTime();
											double end = exitPoint.getRawX();
											String methodName = method.getLabel();
											MethodTraceEvent tempMTE = new MethodTraceEventImpl(methodName, threadName, threadID, start, end);
											allMethods.add(tempMTE);
										}
									}
								}
							}
						}
					}
				}
			} 		
			MethodTraceEvent[] tempArray = new MethodTraceEvent[allMethods.size()];
			mTE = allMethods.toArray(tempArray);
		}	
		return mTE;
	}
	
	private class Updater extends Thread {
		/**
		 * Sleep between polls, never below DEFAULT_NOTIFICATION.
		 */
		long delay;
		/**
		 * End time of the last event already notified, used to suppress repeats.
		 */
		Date methodTraceTime;
		/**
		 * Sequence number for notifications, starting at 0 and increasing by one per notification
		 * sent.
		 */
		long count = 0;
        public Updater(long requestedDelay) {
        	// A requested delay below the floor is raised to DEFAULT_NOTIFICATION rather than
        	// rejected.
        	delay = DEFAULT_NOTIFICATION;
            if (requestedDelay >= DEFAULT_NOTIFICATION) { 
        		delay = requestedDelay;
        	}
        }

        public void run() {
            // Seeded with the current wall-clock time, so the first poll notifies as soon as any
            // event exists unless its end time happens to equal that instant.
            methodTraceTime = new Date();
            while(true){
                try  {
					// Each call rebuilds the whole event array. A notification is sent only when
					// events exist and the last event's end time differs from the one last notified.
					if(getMethodTraceEvents() != null && getMethodTraceEvents().length > 0 && getMethodTraceEvents()[getMethodTraceEvents().length - 1].getEndTime() != methodTraceTime.getTime()) {
		                // The enclosing data object is the notification source, and count++
		                // numbers notifications 0, 1, 2 and so on.
		                mtNotify = new Notification(null, MethodTraceDataImpl.this, count++);
		                mtNotify.setUserData("com.ibm.java.diagonstics.healthcenter.api.methodtrace.MethodTraceData");
		                sendNotification(mtNotify);
		                // Recording the notified end time keeps unchanged data from raising
		                // another notification on the next poll.
		                methodTraceTime = new Date(getMethodTraceEvents()[getMethodTraceEvents().length - 1].getEndTime());
					}  
					// An interrupt arriving during this sleep is handled by the catch below.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// An interrupt ends polling; unless a later startNotifying replaced this thread, it
					// is first handed to the thread's handler.
					if (updater == this) {
						Thread thread = Thread.currentThread();
						// The handler is the one set on the thread or, failing that, its thread
						// group.
						thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
					}
					return;
				} 
            }
        }
    }

	@Override
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}

	@Override
	public synchronized void startNotifying(long delay) {
		// Every call replaces the polling thread, and the earlier thread is stopped.
		Updater previous = updater;
		// The field is reassigned before the old thread is interrupted, so that thread sees it was
		// replaced and exits without reporting the interrupt.
		updater = new Updater(delay);
		if (previous != null) {
			previous.interrupt();
		}
		// A daemon thread does not keep the JVM running once other threads end.
		updater.setDaemon(true);
		updater.start();
		
	}
	

}
