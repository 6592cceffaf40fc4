package com.ibm.java.diagnostics.idde.jobs;

import com.ibm.java.diagnostics.core.LoggerFactory;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Abstract class used to implement monitoring functionality for job classes.
 *
 */
public abstract class MonitoredJob extends Job {

	/**
	 * The logger for use by this class
	 */
	protected static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.JOBS);

	/**
	 * The list of job listeners
	 */
	private final ArrayList<IJobChangeListener> listeners = new ArrayList<IJobChangeListener>();

	/**
	 * Constructor which assigns a job name
	 */
	public MonitoredJob(final String name) {
		super(name);
	}

	/**
	 * Adds a job listener.
	 */
	public void addJobListener(final IJobChangeListener listener) {
		if (listener != null) {
			// Listeners are also tracked locally because Job offers no way to remove all of them
			// at once.
			listeners.add(listener);
			this.addJobChangeListener(listener);
		}
	}

	/**
	 * Clears all job listeners for this job.
	 */
	public void clearJobListeners() {
		for (final IJobChangeListener listener : listeners) {
			this.removeJobChangeListener(listener);
		}
		listeners.clear();
	}
}
