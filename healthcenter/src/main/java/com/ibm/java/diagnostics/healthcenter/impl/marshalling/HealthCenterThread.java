/*
 * Runs a repeating background task: the loop calls queueWork, then sleeps for either the override
 * interval or the subclass default, until terminate clears the run flag and interrupts the sleep.
 * overrideFrequency may also call queueWork directly on the caller's thread.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.util.logging.Logger;

public abstract class HealthCenterThread extends Thread {

	private static final int UNSET = -1;
	private static final Logger TRACE = LogFactory.getTrace(HealthCenterThread.class);
	protected volatile int timingIntervalOverride = UNSET;
	protected volatile boolean run;
	protected Marshaller marshaller;
	
	public HealthCenterThread(String string, Marshaller marshaller) {
		super(string);
		this.run = true;
		this.marshaller = marshaller;
	}
	
	protected abstract void queueWork();

	@Override
	public void run() {
		while (run) {
			try {
				queueWork();
				// Thread.interrupted clears the interrupt status, so a pending interrupt skips one
				// sleep and the loop rechecks run at once.
				if (!this.interrupted())
					Thread.sleep(queryTimingInterval());
			} catch (InterruptedException e) {
				// An interrupt caused by terminate is expected and is not logged.
				if (run) {
					TRACE.warning(e.toString());
				}
			}
		}
	}

	protected int queryTimingInterval() {
		if (timingIntervalOverride >= 0) {
			return timingIntervalOverride;
		} else {
			return getDefaultTimingInterval();
		}
	}

	protected abstract int getDefaultTimingInterval();
	
	public void overrideFrequency(int milliseconds) {
		int oldTimingInterval = timingIntervalOverride;
		timingIntervalOverride = milliseconds;

		// Shortening the interval runs work immediately, for example going from 5000 to 1000 ms;
		// coming from UNSET (-1), no non-negative value triggers this.
		if (oldTimingInterval > timingIntervalOverride) {
			queueWork();
		}
	}

	public void clearFrequencyOverride() {
		timingIntervalOverride = UNSET;
	}

	public void terminate() {
		run = false;
		this.interrupt();
		marshaller = null;
	}
}
