/*
 * Profiling view over JVM data: it turns the current profile table into MethodProfileData objects,
 * relays live profiling events to registered listeners, and can poll the table on a background
 * thread to send notifications. Construction starts the marshaller's profiling event handler if it
 * is not running and registers this object's internal listener with it. Adding and removing
 * listeners lock the internal listener's list, the same lock that event dispatch holds. Each
 * startNotifying call replaces the previous polling thread.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfileData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.ProfilingData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.ProfilingEventListener;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingEventHandler;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTableDataImpl;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTableRow;

import java.util.Date;

import javax.management.Notification;

public class ProfilingDataImpl extends HealthCenterDataImpl implements ProfilingData {

	private Notification profileNotify;
	/**
	 * One per instance; registered with the event handler in the constructor and holding the
	 * public listeners that events are relayed to.
	 */
	private ProfilingInternalEventListener internalProfiling = new ProfilingInternalEventListener();
	
	public ProfilingDataImpl(Data jvmData) {
		super(jvmData);
		ProfilingEventHandler profilingEventHandler = MarshallerImpl.getMarshaller().getProfilingEventHandler();
		// Starting a thread that is already running throws, so the handler is started only when it
		// is not alive.
		if (! profilingEventHandler.isAlive()) {
			profilingEventHandler.start();
		}
		profilingEventHandler.addProfilingEventListener(internalProfiling);
		
	}

	@Override
	public MethodProfileData[] getProfilingEvents() {
		MethodProfileData[] pE = new MethodProfileData[0];
		// A missing profiling subsystem leaves methodData null, giving a zero-length result.
		SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) getJvmData().getTopLevelData(JVMLabels.PROFILING);
		ProfilingTableDataImpl methodData = profilingTopLevel == null ? null : (ProfilingTableDataImpl)profilingTopLevel.getData(ProfilingLabels.PROFILE_TABLE);
		ProfilingTableRow[] tableRows = null;
		if (methodData != null) {
		tableRows = methodData.getContents();	
		}
		if(tableRows != null) {
			pE = new MethodProfileData[tableRows.length];
			int count = 0;
			for (ProfilingTableRow pTR : tableRows) {
				// Every row shares the same JVM data, so trees and sample times are read later,
				// when asked for.
				pE[count] = new MethodProfileDataImpl(getJvmData(), pTR.getMethodName(), pTR.getMethodId(), pTR.getCumulativePercentage(), pTR.getPercentage(),pTR.getSampleCount());
				count++;
			}
			return pE;
		} else {
			return pE;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl#getRecommendationLabel()
	 */
	@Override
	protected String getRecommendationLabel() {
		return ProfilingLabels.PROFILE_INTERPRETATION;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl#getSubsystemLabel()
	 */
	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.PROFILING;
	}
	
	
	  
	/**
	 * Polls the profile table and sends a notification whenever the newest sample time of the last
	 * row changes, sleeping between polls.
	 */
	private class Updater extends Thread {

		Date profileTime;
		long count = 0;
		long delay;

		public Updater(long d) {
			// A requested delay below DEFAULT_NOTIFICATION is raised to it, so asking for 0 polls
			// every DEFAULT_NOTIFICATION milliseconds.
			delay = DEFAULT_NOTIFICATION;

			if(d >= DEFAULT_NOTIFICATION) {
				delay = d;
			}
		}
		@Override
		public void run(){
			// Starts at the current wall-clock time, so the first poll notifies unless that sample
			// time equals this exact instant.
			profileTime = new Date();
			// getProfilingEvents builds a fresh array on each call, so one pass reads the table
			// several times.
			while(true){
				try {

					// Notifies only when at least one row exists and the last row's last sample
					// time differs from the one last notified.
					if (getProfilingEvents() != null && getProfilingEvents().length > 0 && getProfilingEvents()[getProfilingEvents().length-1].getMethodProfileTimes()[getProfilingEvents()[getProfilingEvents().length-1].getMethodProfileTimes().length-1].getTime() != profileTime.getTime()) {
					  // Type null, this object as source, and a sequence number counting 0, 1, 2
					  // within this thread.
					  profileNotify = new Notification(
					                null, ProfilingDataImpl.this, count++);
						//set ProfileData className in userData
					  profileNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.profiling.ProfileData");
					  sendNotification(profileNotify);
					  // Records the sample time just notified, read again from the table, as the
					  // value the next pass compares against.
					  profileTime = new Date(getProfilingEvents()[getProfilingEvents().length-1].getMethodProfileTimes()[getProfilingEvents()[getProfilingEvents().length-1].getMethodProfileTimes().length-1].getTime());
					}
					// An interrupt during the sleep lands in the catch below and ends the thread.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// The interrupt ends the loop; unless a later startNotifying replaced this
					// thread, it first goes to the thread's uncaught exception handler.
					if (notifyingThread == this) {
						Thread thread = Thread.currentThread();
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

	/**
	 * Written only inside the synchronized startNotifying and read by Updater threads to tell
	 * whether they have been replaced.
	 */
	private Updater notifyingThread;

	@Override
	public synchronized void startNotifying(long delay) {
		// Every call starts a further thread and interrupts the previous one, which then ends.
		Updater previous = notifyingThread;
		// Assigned before the old thread is interrupted, so the old thread's catch sees it was
		// replaced and returns without reporting the interrupt.
		notifyingThread = new Updater(delay);
		if (previous != null) {
			previous.interrupt();
		}
		// Daemon, so polling alone never keeps the JVM running.
		notifyingThread.setDaemon(true);
		  notifyingThread.start();

	}
	@Override
	public void addProfilingListener(ProfilingEventListener listener) {
		
        // Locks the same list object that dispatch holds, so an add from another thread waits
        // until a running dispatch loop has finished.
        synchronized(internalProfiling.getListeners()) {      	
        	 internalProfiling.getListeners().add(listener);
        }
		
	}
	
	@Override
	public void removeProfilingListener(ProfilingEventListener listener){
		
		
        synchronized(internalProfiling.getListeners()) {      	
        	 internalProfiling.getListeners().remove(listener);
        }
	}
}
