package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

/**
 * Single callback interface for being told a session is ready.
 */
public interface SessionListener {

	/**
	 * Callback that the session is ready for use.
	 */
	public abstract void SessionReady();

}
