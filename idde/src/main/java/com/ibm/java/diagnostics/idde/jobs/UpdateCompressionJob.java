package com.ibm.java.diagnostics.idde.jobs;

import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.idde.messages.MessageTypeJobs;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A job which alters the compression state of a cache.
 *
 */
public class UpdateCompressionJob extends MonitoredJob {

	/**
	 * cache associated with this job
	 */
	private final ICacheInstance cache;

	/**
	 * Standard constructor
	 *
	 * @param cache
	 *            the target cache for this compression update job
	 */
	public UpdateCompressionJob(final ICacheInstance cache) {
		super(MessageTypePrefs.PREFS_CACHE_UPDATE_JOB_NAME.getMessage());
		this.cache = cache;
	}

	/**
	 * The process used by this job. Notifies the cache of an update to the
	 * compression state
	 *
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		monitor.beginTask(MessageTypeJobs.UPDATING_CACHE.getMessage(cache.getId()), 1);
		// The monitor is never marked done or worked; the job only triggers the cache update and
		// reports OK.
		cache.updateCompression();
		return Status.OK_STATUS;
	}
}
