package com.ibm.java.diagnostics.idde.jobs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.messages.MessageTypeJobs;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.PlatformUI;

/**
 * This singleton is used for sharing sessions between jobs.
 *
 */
public class JobSessionPool {

	private static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.JOBS);

	/**
	 * Single instance of this singleton
	 */
	private static JobSessionPool instance = null;

	/**
	 * Map of session references
	 */
	private static final Map<URL, SessionWrapper> sessions = new HashMap<URL, SessionWrapper>();

	/**
	 * IDDR Service instance
	 */
	private IDDRService service = null;

	/**
	 * private constructor for singleton
	 */
	private JobSessionPool() {
	}

	/**
	 * Yields the instance of this singleton
	 */
	public static JobSessionPool getInstance() {
		// Lazy creation is unsynchronized, so getInstance is expected to be called from one thread
		// at a time.
		if (instance == null) {
			instance = new JobSessionPool();
		}
		return instance;
	}

	/**
	 * Create or reallocate a session reference
	 */
	public IDDRSession getSession(final URL url, final String clientID) {
		synchronized (sessions) {
			SessionWrapper wrapper = sessions.get(url);

			// If creation fails a wrapper around a null session is still stored, so later callers for
			// this URL also get null until it is released.
			if (wrapper == null) {
				final IDDRSession session = createSession(url, clientID);
				wrapper = new SessionWrapper(session);
				sessions.put(url, wrapper);
			}
			// Counting per client lets the same job connect twice and needs two releases.
			wrapper.addClient(clientID);
			return wrapper.getSession();
		}
	}

	/**
	 * Release an existing session reference
	 */
	public void releaseSession(final URL url, final String clientID) {
		synchronized (sessions) {
			final SessionWrapper wrapper = sessions.get(url);
			if (wrapper == null) {
				logger.log(Level.INFO, MessageTypeJobs.SESSION_RELEASE_NOEXIST.getMessage(url
						.toString()));
				return;
			}
			// remove the reference for the client
			wrapper.removeClient(clientID);
			if (!wrapper.hasClients()) { // close and remove this session
				// The session is closed only when its last client reference goes away; a wrapper
				// around a failed open holds no session to close.
				if (wrapper.session != null) {
					wrapper.session.close(url);
				}
				sessions.remove(url);
			}
		}
	}

	/**
	 * Create a session connection
	 */
	private IDDRSession createSession(final URL url, final String clientID) {
		// need a ddr service instance
		try {
			final IDDRService service = getService();
			final IDDRSession session = service.open(url, clientID);
			return session;
		} catch (final Exception e) {
			logger.warning(MessageTypeJobs.ERROR_SERVICE_CONNECT.getMessage(IDDRService.class
					.getName()));
		}
		return null;
	}

	/**
	 * Yield the DDR service instance
	 */
	private IDDRService getService() {
		// The service is looked up once and cached; a failed lookup is retried next time.
		if (service == null) {
			Object obj = PlatformUI.getWorkbench().getService(
					IDDRService.class);
			if (obj == null) {
				logger.warning(MessageTypeJobs.ERROR_SERVICE_LOCATE
						.getMessage(IDDRService.class.getName()));
				return null;
			}
			service = (IDDRService) obj;
		}
		return service;
	}

	/**
	 * Class which manages references to a session
	 */
	private class SessionWrapper {

		/**
		 * The underlying session
		 */
		private final IDDRSession session;

		/**
		 * Session reference map
		 */
		private final Map<String, Long> refs = new HashMap<String, Long>();

		/**
		 * Default constructor
		 */
		public SessionWrapper(final IDDRSession session) {
			this.session = session;
		}

		/**
		 * Add a client reference to this session
		 */
		public void addClient(final String clientID) {
			Long count = refs.get(clientID);
			if (count == null) {
				count = new Long(0);
			}
			refs.put(clientID, count + 1);
		}

		/**
		 * Remove a client reference to this session
		 */
		public void removeClient(final String clientID) {
			Long count = refs.get(clientID);
			// Releasing an unknown client is ignored, so counts never go negative.
			if (count == null) {
				return;
			}
			count = count - 1;
			if (count == 0) {
				refs.remove(clientID);
			} else {
				refs.put(clientID, count);
			}
		}

		/**
		 * Are there clients using this session
		 *
		 * @return true if client exists
		 */
		public boolean hasClients() {
			return !refs.isEmpty();
		}

		/**
		 * Yield the underlying session
		 */
		public IDDRSession getSession() {
			return session;
		}
	}
}
