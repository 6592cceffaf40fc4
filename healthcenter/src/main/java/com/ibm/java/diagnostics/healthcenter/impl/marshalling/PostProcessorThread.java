package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

/**
 * Queues a post-processing job at most once per interval, and only when parsing has produced new
 * data since the last one.
 */
public class PostProcessorThread extends HealthCenterThread {

	private static final String THREAD_NAME = Messages.getString("PostProcessorThread.thread.name"); //$NON-NLS-1$

	private static final int DEFAULT_INTERVAL = 2000;

	private final RootDataImpl data;

	private final OutputProperties properties;

	/**
	 * volatile because requests are set without the lock that queueWork holds.
	 */
	private volatile boolean requested = false;

	public PostProcessorThread(Marshaller marshaller, RootDataImpl data, OutputProperties properties) {
		super(THREAD_NAME, marshaller);
		this.data = data;
		this.properties = properties;
	}

	/**
	 * Asks for a post-processing run at the next interval.
	 */
	public void requestPostProcessing() {
		requested = true;
	}

	/**
	 * Queues a post-processing run now.
	 */
	public void triggerPostProcess() {
		// Setting the flag first makes queueWork queue a job even when nothing was pending.
		requested = true;
		queueWork();
	}

	@Override
	protected synchronized void queueWork() {
		// Read once, so the null check and the queued job use the same marshaller.
		Marshaller current = marshaller;
		if (requested && current != null) {
			// Cleared before queuing, so a request made while the job is being added is kept for
			// the next run.
			requested = false;
			synchronized (current.getQueueLock()) {
				current.addJobToQueue(new PostProcessingJob(data, properties, current));
			}
		}
	}

	@Override
	protected int getDefaultTimingInterval() {
		return DEFAULT_INTERVAL;
	}
}
