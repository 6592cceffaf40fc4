/*
 * Exposes the JVM's process and system CPU series as CpuInfo arrays and as min, mean and max
 * figures, and polls those series on a background thread to send notifications. Both series are
 * read from the CPU top-level data and are told apart only by their event label. The statistics
 * delegate to inherited helpers that use the same labels. startNotifying starts an Updater thread
 * that calls the two getters, sends a notification for each non-empty series, then sleeps.
 */
package com.ibm.java.diagnostics.healthcenter.api.cpu.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuData;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuInfo;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;

import java.util.Date;

import javax.management.Notification;

public class CpuDataImpl extends HealthCenterDataImpl implements CpuData {
	
	/**
	 * Each field holds the latest notification of its kind built by the Updater thread and is
	 * replaced on every send.
	 */
	private Notification processUseNotify;
	private Notification systemUseNotify;
	
	public CpuDataImpl(Data data) {
		super(data);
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

	@Override
	public CpuInfo[] getProcessUse() {
		
		CpuInfo[] processValues = null;
		DataPointBuilder[] processData = null;
		
		// With no CPU top-level data or no process event data this returns null, not an empty
		// array, so callers must check for null.
		Data cpuData = getJvmData().getTopLevelData(JVMLabels.CPU);

		if (cpuData != null) {
			processData = getEventData(cpuData, CpuLabels.CPU_PROCESS);
		
			if (processData != null) {
				int valueCount = 0;
				// Each data point becomes one CpuInfo, in the same order, built from its raw x and
				// y values.
				processValues = new CpuInfo[processData.length];

				for (DataPointBuilder point : processData) {
					processValues[valueCount] = new CpuInfoImpl(point.getRawX(), point.getRawY());
					valueCount++;
				}
			}
		}
		return processValues;
	}
	
	@Override
	public CpuInfo[] getSystemUse(){
	
		CpuInfo[] systemValues = null;
		DataPointBuilder[] systemData = null;
		
		// Same lookup and null rule as getProcessUse, but for the system series.
		Data cpuData = getJvmData().getTopLevelData(JVMLabels.CPU);

		if (cpuData != null) {
			systemData = getEventData(cpuData, CpuLabels.CPU_SYSTEM);
		
			if (systemData != null) {
				int valueCount = 0;
				systemValues = new CpuInfo[systemData.length];

				for (DataPointBuilder point : systemData) {
					systemValues[valueCount] = new CpuInfoImpl(point.getRawX(), point.getRawY());
					valueCount++;
				}
			}
		}
		return systemValues;
	}

	@Override
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}
	
	@Override
	public void startNotifying(long milliseconds) {
		// Each call starts a separate Updater, so calling twice gives two pollers sending their
		// own notifications.
		new Updater(milliseconds).start();
	}
		

	@Override
	public double getMaxSystemUse() {
		return getMaxData(JVMLabels.CPU, CpuLabels.CPU_SYSTEM);
	}
	
	@Override
	public double getMeanSystemUse() {
		return getMeanData(JVMLabels.CPU, CpuLabels.CPU_SYSTEM);
	}

	@Override
	public double getMinSystemUse() {
		return getMinData(JVMLabels.CPU, CpuLabels.CPU_SYSTEM);
	}

	@Override
	public double getMaxProcessUse() {
		return getMaxData(JVMLabels.CPU, CpuLabels.CPU_PROCESS);
	}
	
	@Override
	public double getMeanProcessUse() {
		return getMeanData(JVMLabels.CPU, CpuLabels.CPU_PROCESS);
	}

	@Override
	public double getMinProcessUse() {
		return getMinData(JVMLabels.CPU, CpuLabels.CPU_PROCESS);
	}
	
	private class Updater extends Thread {
		
		/**
		 * One sequence counter serves both notification kinds, so one round numbers the process
		 * notification 0, the system one 1, and the next round continues at 2 and 3.
		 */
		long count = 0;
		long delay = DEFAULT_NOTIFICATION;

		Date processTime;
		Date systemTime;
		
		public Updater(long newDelay) {

			// A delay shorter than DEFAULT_NOTIFICATION is ignored and the default is kept.
			if (newDelay >= DEFAULT_NOTIFICATION) {
				delay = newDelay;
			}
			// Daemon, so this poller does not keep the JVM running on its own.
			setDaemon(true);
		}

		@Override
		public void run() {

			// An interrupt is passed to the thread's uncaught exception handler and then ends
			// polling.
			while (true) {
				processTime = new Date();
				systemTime = new Date();
				
				// Sends when the series has points and its last point's time differs from the
				// current clock time; each getProcessUse call here rebuilds the array.
				if (getProcessUse() != null && getProcessUse().length > 0 && getProcessUse()[getProcessUse().length - 1].getTime() != processTime.getTime()) {
					
					processUseNotify = new Notification(null, CpuDataImpl.this, count++);
					processUseNotify.setUserData(CpuData.PROCESSUSEDATA);
					sendNotification(processUseNotify);
				}

				if (getSystemUse() != null && getSystemUse().length > 0 && getSystemUse()[getSystemUse().length - 1].getTime() != systemTime.getTime()) {
					
					systemUseNotify = new Notification(null, CpuDataImpl.this, count++);
					systemUseNotify.setUserData(CpuData.SYSTEMUSEDATA);
					sendNotification(systemUseNotify);
				}
				
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Thread thread = Thread.currentThread();
					thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
					return;
				}

			}
		}
	}
}
