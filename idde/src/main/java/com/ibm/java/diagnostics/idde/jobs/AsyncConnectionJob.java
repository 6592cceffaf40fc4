package com.ibm.java.diagnostics.idde.jobs;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.messages.MessageTypeJobs;

import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * An asynchronous job which operates on a pooled session for a given source.
 *
 */
public abstract class AsyncConnectionJob extends MonitoredJob {

	/**
	 * Is this job connected
	 */
	protected boolean connected = false;

	/**
	 * the session upon which this job is operating
	 */
	protected IDDRSession session = null;

	/**
	 * Indicates the source of the session used by this job
	 */
	protected final URL src;

	/**
	 * Default constructor
	 */
	public AsyncConnectionJob(final String name, final URL src) {
		super(name);
		this.src = src;
	}

	/**
	 * Is this job connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * De-assign the associated session from the pool making it available for
	 * re-allocation
	 */
	protected IStatus disconnect(final IProgressMonitor monitor) {
		final JobSessionPool pool = JobSessionPool.getInstance();
		// Only this job's reference is dropped; the pool closes the session once no client holds
		// it.
		pool.releaseSession(src, getClientID());
		session = null;
		connected = false;
		return Status.OK_STATUS;
	}

	/**
	 * Obtain a session from the pool for this job
	 */
	protected IStatus connect() {
		try {
			final JobSessionPool pool = JobSessionPool.getInstance();

			session = pool.getSession(src, getClientID());
			// A null session means the pool could not open one; the job stays unconnected.
			if (session == null) {
				pool.releaseSession(src, getClientID());
				return new Status(IStatus.ERROR,
						"com.ibm.java.diagnostics.idde", //$NON-NLS-1$
						MessageTypeJobs.ERROR_ESTABLISH_SESSION.getMessage());
			}

			connected = true;
			return Status.OK_STATUS;
		} catch (final Exception e) {
			logger.log(Level.WARNING,
					MessageTypeJobs.ERROR_ESTABLISH_CONNECTION.getMessage(), e);
			return new Status(
					IStatus.ERROR,
					"com.ibm.java.diagnostics.idde", MessageTypeJobs.ERROR_ESTABLISH_CONNECTION.getMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Yields the client ID associated with this job
	 */
	protected abstract String getClientID();

	/**
	 * Deconstructor, resets the state of the object
	 */
	public void dispose() {
		// Guarding on connected keeps dispose from releasing a reference this job never took.
		if (connected) {
			disconnect(new NullProgressMonitor());
		}
	}
}
