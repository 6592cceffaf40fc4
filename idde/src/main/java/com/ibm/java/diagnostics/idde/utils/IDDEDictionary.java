package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.AbstractSessionAdapter;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;

import java.util.logging.Logger;

/**
 * Abstract class model for all IDDE dictionaries. Provides a basic model of common dictionary functionality
 * 
 */
public abstract class IDDEDictionary {
	/**
	 * Logger
	 */
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);

	/**
	 * The session attached to this dictionary
	 */
	protected SessionAdapter session = null;

	protected boolean initialised = false;

	/**
	 * Dictionary constructor required by Library
	 */
	public IDDEDictionary() {
	}

	/**
	 * Implements logic necessary to initialise the dictionary
	 * 
	 * @param session
	 */
	public void init(SessionAdapter session) {
		// Attach to the SessionAdapter, starting it if necessary
		this.session = session;
		// An uninitialised session is only started here; initialised stays false and sessionReady
		// is not called, so the subclass must be told by some other path once the session comes
		// up.
		if (session.getState() == AbstractSessionAdapter.SESSION_STATE.uninitialised) {
			session.startSession();
		} else {
			// A session in any other state leaves the dictionary uninitialised.
			if (session.getState() == AbstractSessionAdapter.SESSION_STATE.started_ok) {
				initialised = true;
				sessionReady();
			}
		}
	}

	/**
	 * Get a short identifier for this dictionary suitable for use in maps.
	 * 
	 * @return the ID.
	 */
	public abstract String getID();

	/**
	 * Equality is delegated to the session compared against obj itself, so a dictionary is equal
	 * to its session object rather than to another dictionary sharing it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (session == null) {
			return false;
		}
		return session.equals(obj);
	}

	@Override
	public int hashCode() {
		// Zero keeps hashCode usable before init attaches a session.
		if (session == null) {
			return 0;
		}
		return session.hashCode();
	}

	/**
	 * Callback method to indicate that the session is ready for use. Subclass should implement this method to perform
	 * any necessary initialisation requiring the session.
	 */
	public abstract void sessionReady();
}
