package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionConfig;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class handles services for this service.
 * Current this is limited to IDDRSessionListener and IDDRSessionConfig services.
 *
 */
public class ServiceManager implements IDDRService {
	/**
	 * The types of service we provide.
	 */
	private final ArrayList<IDDRSessionConfig> adapters = new ArrayList<IDDRSessionConfig>();
	private final ArrayList<IDDRSessionListener> listeners = new ArrayList<IDDRSessionListener>();
	private OutputStream debugConsole = null;
	private final Set<IDDRSessionConfig> sessions = new HashSet<IDDRSessionConfig>();  //keep track all active sessions

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService#open(java.net.URL, java.lang.String)
	 */
	public IDDRSession open(URL url, String clientID) {
		// Protocol matching ignores case; any protocol other than file, http or https yields a
		// null session.
		String protocol = url.getProtocol().toLowerCase();
		IDDRSession session = null;
		if (protocol.equals("file")) {
			LocalFileAdapter local = new LocalFileAdapter(url, clientID);
			configureAdapter(local);
			session = local;
		}
		if (protocol.equals("http") || protocol.equals("https")) {
			//we expect to get the server name and then a query with an artifact name which is case sensitive
			int pos = url.toString().lastIndexOf('?');
			String server = url.toString().substring(0, pos);
			try {
				URL serverURL = new URL(server);
				String args = url.getQuery();
				pos = args.indexOf('=');
				String artifact = args.substring(pos+1);  //case sensitive
				LocalHTTPAdapter remote = new LocalHTTPAdapter(serverURL, artifact);
				configureAdapter(remote);
				session = remote;
			} catch (IOException e) {
				//ignore - no session is created
			}
		}
		
		if (session != null) {
			//let the listener know that we have a new session
			synchronized(listeners) {
				for(IDDRSessionListener listener: listeners) {
					try {
						listener.newSession(url, session);
					} catch (Exception e) {}
				}
			}
			
			//keep track of sessions
			if (session instanceof IDDRSessionConfig) {
				sessions.add((IDDRSessionConfig)session);
			}
		}
		return session;
	}
	
	/**
	 * Configure the adapter ready for usage.
	 * Set up the debug console and add the adapter to the list.
	 * @param adapter the adapter object
	 */
	private void configureAdapter(IDDRSessionConfig adapter) {
		adapters.add(adapter);
		// A debug console registered earlier is passed to adapters created afterwards.
		if (debugConsole != null) {
			adapter.setDebugConsole(debugConsole);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService#registerDebugConsole(java.io.OutputStream)
	 */
	public void registerDebugConsole(OutputStream console) {
		this.debugConsole = console;
		
		//update all adapters with this debug console.
		for(IDDRSessionConfig adapter: adapters) {
			adapter.setDebugConsole(console);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService#unregisterDebugConsole()
	 */
	public void unregisterDebugConsole() {
		this.debugConsole = null;
		
		//update all adapters to remove the debug console.
		for(IDDRSessionConfig adapter: adapters) {
			adapter.setDebugConsole(null);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService#registerSessionListener(com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionListener)
	 */
	public void registerSessionListener(IDDRSessionListener listener) {
		synchronized (listeners) {
				listeners.add(listener);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService#unregisterSessionListener(com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionListener)
	 */
	public void unregisterSessionListener(IDDRSessionListener listener) {
		synchronized (listeners) {
				int index = listeners.indexOf(listener);
				if (index != -1) {
					listeners.remove(index);
				}
		}
	}

	/**
	 * Only adapters recorded in open are shut down; both adapter types are IDDRSessionConfig so
	 * all opened sessions are included.
	 */
	public void shutdown() {
		for (IDDRSessionConfig session:sessions) {
			session.shutdown();
		}
	}
}
