package com.ibm.java.diagnostics.idde.jobs;

import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.idde.messages.MessageTypeJobs;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A job which alters the encryption state of a cache.
 *
 */
public class UpdateEncryptionJob extends MonitoredJob {

	/**
	 * cache associated with this job
	 */
	private final ICacheInstance cache;

	/**
	 * Standard constructor
	 *
	 * @param cache
	 *            the target cache for this encryption update job
	 */
	public UpdateEncryptionJob(final ICacheInstance cache) {
		super(MessageTypePrefs.PREFS_CACHE_UPDATE_JOB_NAME.getMessage());
		this.cache = cache;
	}

	/**
	 * The process used by this job. Notifies the cache of an update to the
	 * encryption state
	 *
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		monitor.beginTask(MessageTypeJobs.UPDATING_CACHE.getMessage(cache.getId()), 1);
		// As with compression, the cache performs the change; the job reports OK whatever the
		// cache does.
		cache.updateEncryption();
		return Status.OK_STATUS;
	}
}
