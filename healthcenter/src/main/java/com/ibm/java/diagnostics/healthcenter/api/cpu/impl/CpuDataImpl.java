/*
 * Gives access to a monitored JVM's CPU usage in two ways: as stored process and system series,
 * with min, mean and max summaries, and as live events. The constructor links an internal listener
 * to the marshaller's CPU event handler, so that listeners added through addCpuListener receive
 * each CPU event it delivers. startNotifying separately runs a daemon polling thread. That thread
 * rereads both series each period and sends a JMX Notification when the newest sample of either
 * one changes.
 */
package com.ibm.java.diagnostics.healthcenter.api.cpu.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuData;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEventListener;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuInfo;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuEventHandler;

import java.util.Date;

import javax.management.Notification;

public class CpuDataImpl extends HealthCenterDataImpl implements CpuData {

	private Notification processUseNotify;
	private Notification systemUseNotify;

	private CpuInternalEventListener internalCpu = new CpuInternalEventListener();
	private CpuEventHandler internalCpuE;
	
	public CpuDataImpl(Data data) {
		super(data);
		
		// The handler is started only if it is not already running; every instance, whether or not
		// it started the handler, registers its own internal listener.
		CpuEventHandler cpuEventHandler = MarshallerImpl.getMarshaller().getCpuEventHandler();
		if (!cpuEventHandler.isAlive()) {
			cpuEventHandler.start();
		}
		
		cpuEventHandler.addCpuEventListener(internalCpu);
	}

	@Override
	protected String getRecommendationLabel() {
		getJvmData();
		return CpuLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.CPU;
	}
	
	/**
	 * Null when the JVM data has no CPU section or no process series; otherwise one CpuInfoImpl
	 * per stored point, in stored order, taking raw x as the time and raw y as the usage, so an
	 * empty series yields an empty array.
	 */
	public CpuInfo[] getProcessUse() {
		Data cpu = getJvmData().getTopLevelData(JVMLabels.CPU);
		CpuInfo[] info = null;
		DataPointBuilder[] data = null;
		
		if (cpu != null) {
			
			data = getEventData(cpu, CpuLabels.CPU_PROCESS);
			
			if (data != null) {
				
				info = new CpuInfo[data.length];
				
				int i=0;
				
				for(DataPointBuilder tmp : data) {
					info[i] = new CpuInfoImpl(tmp.getRawX(),tmp.getRawY());
					i++;
				}
				
				return info;
			}
		}
		
		return info;
	}

	/**
	 * Same mapping over the system series, with the same null and empty-array cases.
	 */
	public CpuInfo[] getSystemUse() {

		Data cpu = getJvmData().getTopLevelData(JVMLabels.CPU);
		CpuInfo[] info = null;
		DataPointBuilder[] data = null;
		
		if (cpu != null) {
			
			data = getEventData(cpu, CpuLabels.CPU_SYSTEM);
			
			if (data != null) {
				
				info = new CpuInfo[data.length];
				
				int i=0;
				
				for(DataPointBuilder tmp : data) {
					info[i] = new CpuInfoImpl(tmp.getRawX(),tmp.getRawY());
					i++;
				}
				
				return info;
			}
		}
		
		return info;
		
	}

	/**
	 * Polls the process and system series each period. It notifies for a series whenever the
	 * series has samples and the latest sample's time differs from the one last notified.
	 */
	private class Updater extends Thread {
		
		Date processTime;
		Date systemTime;
		long count = 0;
		long delay;
		
		/**
		 * A period below DEFAULT_NOTIFICATION is raised to it, so polling never runs faster than
		 * that default.
		 */
		public Updater(long d) {
			
			delay = (d >= DEFAULT_NOTIFICATION) ? d : DEFAULT_NOTIFICATION;
		}
		
		public void run() {
			
			// Both marks start at the current time, so the first pass notifies for every series
			// that already has samples unless its newest time equals that exact millisecond.
			processTime = new Date();
			systemTime = new Date();
			while (true) {
				
				if (getProcessUse() != null && getProcessUse().length > 0) {
					
					if (getProcessUse()[getProcessUse().length - 1].getTime() != processTime.getTime()) {
						
						// count is shared by both series, so when both change in one pass the
						// process notification gets sequence n and the system one n+1.
						processUseNotify = new Notification(null, CpuDataImpl.this, count++);
						processUseNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.threads.ProcessUseData");
						sendNotification(processUseNotify);
						processTime = new Date(getProcessUse()[getProcessUse().length - 1].getTime());
					}
				}
				
				if (getSystemUse() != null && getSystemUse().length > 0) {
					
					if (getSystemUse()[getSystemUse().length - 1].getTime() != systemTime.getTime()) {
						
						systemUseNotify = new Notification(null, CpuDataImpl.this, count++);
						systemUseNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.threads.SystemUseData");
						sendNotification(systemUseNotify);
						systemTime = new Date(getSystemUse()[getSystemUse().length - 1].getTime());
					}
				}
				
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// Interruption ends the thread; unless a later startNotifying replaced it, it is
					// first reported to the thread's uncaught exception handler.
					if (notifier == this) {
						Thread thread = Thread.currentThread();
						thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
					}
					return;
				}
			}			
		}
	}

	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}

	private Updater notifier;

	/**
	 * Each call starts another notifier thread and interrupts the previous one, which then ends.
	 */
	public synchronized void startNotifying(long timePeriod) {
		Updater previous = notifier;
		// Assigning the replacement before interrupting makes the old thread's notifier == this
		// check fail, so it exits without reporting the interruption.
		notifier = new Updater(timePeriod);
		if (previous != null) {
			previous.interrupt();
		}
		notifier.setDaemon(true);
		notifier.start();		
	}

	public double getMaxSystemUse() {
		return getMaxData(JVMLabels.CPU, CpuLabels.CPU_SYSTEM);
	}

	public double getMeanSystemUse() {
		return getMeanData(JVMLabels.CPU, CpuLabels.CPU_SYSTEM);
	}

	public double getMinSystemUse() {
		return getMinData(JVMLabels.CPU, CpuLabels.CPU_SYSTEM);
	}

	public double getMaxProcessUse() {
		
		return getMaxData(JVMLabels.CPU, CpuLabels.CPU_PROCESS);
	}

	public double getMeanProcessUse() {
		
		return getMeanData(JVMLabels.CPU, CpuLabels.CPU_PROCESS);
	}

	public double getMinProcessUse() {
		
		return getMinData(JVMLabels.CPU, CpuLabels.CPU_PROCESS);
	}

	/**
	 * Added directly to internalCpu's list, so the listener receives CPU events delivered after
	 * this call, after any listeners added earlier.
	 */
	public void addCpuListener(CpuEventListener listener) {
		
		internalCpu.getListeners().add(listener);
	}

}
