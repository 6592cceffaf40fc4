/*
 * Builds statuses that always have ERROR severity and this plug-in's ID, from a message and
 * optionally the exception behind it.
 */
package com.ibm.java.diagnostics.idde;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An error status of this plug-in.
 */
public class PluginStatus extends Status {

	public PluginStatus(String message) {
		super(IStatus.ERROR, Activator.PLUGIN_ID, message);
	}

	public PluginStatus(String message, Throwable exception) {
		super(IStatus.ERROR, Activator.PLUGIN_ID, message, exception);
	}
}
