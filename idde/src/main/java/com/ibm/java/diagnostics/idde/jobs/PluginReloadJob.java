package com.ibm.java.diagnostics.idde.jobs;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.messages.MessageTypeJobs;

import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A job which asks the session to reload its plugins.
 *
 */
public abstract class PluginReloadJob extends AsyncConnectionJob {

	/**
	 * Dummy URL to locate plugin store
	 */
	private static URL localPluginStore;

	static {
		try {
			// All plugin reload jobs share this one URL, so they share one pooled session.
			localPluginStore = new URL("file:///"); //$NON-NLS-1$
		} catch (final Exception e) {
			logger.log(Level.WARNING, MessageTypeJobs.ERROR_PLUGIN_STORE_INIT
					.getMessage(), e);
			localPluginStore = null;
		}
	}

	/**
	 * Default constructor
	 *
	 * @param name
	 *            the name of the job
	 **/
	public PluginReloadJob(final String name) {
		super(name, localPluginStore);
	}

	/**
	 * Connects to the plugin store session, requests a plugin reload and
	 * disconnects again
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {

		monitor.beginTask(MessageTypeJobs.PLUGIN_RELOAD.getMessage(), 3);

		monitor.subTask(MessageTypeJobs.PLUGIN_RELOAD_CONNECTION.getMessage());
		final IStatus status = connect();
		monitor.worked(1);
		// On connect failure no session is held, so returning without disconnect leaves the pool
		// unchanged.
		if (!status.isOK()) {
			return status;
		}

		monitor.subTask(MessageTypeJobs.PLUGIN_RELOAD.getMessage());
		// A reload error is reported to the user but the job still disconnects and returns OK.
		final OpResult result = session.rest("/plugins?reload=true"); //$NON-NLS-1$
		if (result.isError()) {
			logger.log(Level.WARNING, MessageTypeJobs.ERROR_PLUGIN_RELOAD
					.getMessage(), result.getData());
			PluginUtils.showWarning(MessageTypeJobs.ERROR_PLUGIN_RELOAD
					.getMessage(), MessageTypeJobs.ERROR_PLUGIN_RELOAD
					.getMessage());
		}
		monitor.worked(1);

		monitor.subTask(MessageTypeJobs.PLUGIN_CONNECTION_CLOSE.getMessage());
		disconnect(monitor);
		monitor.worked(1);

		return Status.OK_STATUS;
	}
}
