package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslRMIClientSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.rmi.ConnectIOException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

/**
 * A class to enable a connection to a Health Center Agent
 * 
 */
public class JMXAgentConnectionManager implements AgentConnectionManager {

	/**
	 * This is an empty marker string.
	 */
	static final String AUTH_REQUIRED = ""; //$NON-NLS-1$
	private static final String IBM_STAR = "IBM:*"; //$NON-NLS-1$
	private static final int SECOND_IN_MILLIS = 1000;
	public static final int CONNECT_TIMEOUT = 60 * SECOND_IN_MILLIS;
	/**
	 * Message text of the RMI exception that identifies a port which does not speak JRMP. It is
	 * compared exactly.
	 */
	private static final String NON_JRMP_MSG = "non-JRMP server at remote endpoint"; //$NON-NLS-1$
	private static final boolean DEBUG_AUTHENTICATION = Boolean.getBoolean("com.ibm.java.diagnostics.healthcenter.DEBUG_AUTHENTICATION"); //$NON-NLS-1$
	private static final String HCMBEAN_CLASSNAME = HealthCenterMBean.class.getName();

	private final ConnectionProperties properties;

	private static final Logger TRACE = LogFactory.getTrace(JMXAgentConnectionManager.class);

	/**
	 * Constructor
	 * 
	 * @param properties
	 *            The connection properties.
	 */
	public JMXAgentConnectionManager(ConnectionProperties properties) {
		this.properties = properties;
	}

	@SuppressWarnings("nls")
	private void logJMXProperties(Map<String, ?> env) {
		TRACE.fine("JMX client properties: " + env);

		if (DEBUG_AUTHENTICATION) {
			TRACE.fine("Printing client credentials");

			Object credentials = env.get("jmx.remote.credentials"); //$NON-NLS-1$
			if (credentials != null && credentials instanceof String[]) {
				String[] credentialElements = (String[]) credentials;
				for (int i = 0; i < credentialElements.length; i++) {
					// Only the user name is printed; the password is masked
					String s = (i == 0 || credentialElements[i] == null) ? credentialElements[i] : "********";
					TRACE.fine("Credential element: " + s);
				}
			}

			TRACE.fine("Finished printing client credentials");
		}
	}

	/**
	 * Probe the remote machine to see if an MBeanServer can be located listening for connections.
	 * This probing needs to be done in a number of different ways depending on the type of
	 * authentication / encryption we want to use.
	 * 
	 * @param port
	 *            The port to try connecting to
	 * @return An agent we can connect to
	 * @throws HealthCenterConnectionException
	 *             If there are problems getting the agent URL
	 */
	@SuppressWarnings("nls")
	private JMXAgentConnection probeMbean(int port) throws HealthCenterConnectionException {
		if (TRACE.isLoggable(Level.FINE)) {
			TRACE.fine("probeMbean port: " + port + ", client credentials: "
					+ properties.isAuthenticationEnabled());
		}

		JMXAgentConnection agentConnection = null;
		try {
			// With SSL on, the first attempt already carries credentials and the SSL socket
			// factory.
			if (properties.isSSLEnabled()) {
				Map<String, ?> env = generateJMXProperties();

				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("probeMbean SSL enabled props");
					logJMXProperties(env);
				}

				agentConnection = createAgentConnection(env, port);
			} else {
				// Without SSL, an empty environment is tried first so that an agent needing no
				// authentication can be found.
				Map<String, ?> env = new HashMap<String, Object>();

				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("probeMbean SSL not enabled props; probing if we can connection without authentication");
					// Logs the credential properties that would be used, not the empty map being
					// sent.
					logJMXProperties(generateJMXProperties());
				}

				agentConnection = createAgentConnection(env, port);

				// If the try didn't throw a SecurityException we may have been able to connect without authentication
				// THis is ok, but Authentication should still be attempted as more problems might be encountered using
				// authentication for the first time, so don't fail to trace authentication errors.
				if (properties.isAuthenticationEnabled()) {
					String message = Messages.getString("AgentConnectionManager.redundant.credentials");

					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.fine(message);
					}
				}

			}
		} catch (SecurityException e) {
			// Thrown when attempting to create proxy to server
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.log(Level.FINE, "probeMbean caught exception", e);
			}

			// was trying to connect without credentials and it failed. Try again with credentials
			if (properties.isAuthenticationEnabled()) {
				Map<String, ?> env = generateJMXProperties();
				try {
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.fine("probeMbean secondary retry");
						logJMXProperties(env);
					}

					agentConnection = createAgentConnection(env, port);
				} catch (SecurityException ee) {
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.log(Level.FINE, "probeMbean caught secondary exception", ee);
					}

					// We'll get here if we've sent the right credentials, but they're the wrong ones.
					agentConnection = new JMXAgentConnection(properties.getHostName(), port, null);
					agentConnection.setIsCredentialsCorrect(false);
				} catch (Exception ee) {
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.log(Level.FINE, "probeMbean caught secondary general exception", ee);
					}

					throw new HealthCenterConnectionException(ee.toString());
				}
			} else {
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("probeMbean creating stub");
				}

				// Have to return here a stub, so that later on we know the reason why authentication failed.
				agentConnection = new JMXAgentConnection(properties.getHostName(), port, null);
			}

			// At this stage, security must be enabled
			if (agentConnection != null) {
				agentConnection.setSecurityEnabled(true);
			}
		} catch (ConnectIOException e) {
			// Thrown when the port is being used by SSL
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.log(Level.FINE, "probeMbean caught exception 1", e);
			}

			// Can't connect to a non-JRMP server of any sort, continue on to the next port
			if (e.getMessage().equals(NON_JRMP_MSG)) {
				return null;
			} else if (e.getCause() == null) {
				// We can't tell if the port is SSL or not
				agentConnection = new JMXAgentConnection(properties.getHostName(), port, null);
				agentConnection.setSSLProbablyUsed(true);
			}
		} catch (IOException e) {
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.log(Level.FINE, "probeMbean caught exception 2", e);
			}

			throw new HealthCenterConnectionException(e.toString());
		} catch (InstanceNotFoundException e) {
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.log(Level.FINE, "probeMbean caught exception 3", e);
			}

			throw new HealthCenterConnectionException(e.toString());
		} catch (MalformedObjectNameException e) {
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.log(Level.FINE, "probeMbean caught exception 4", e);
			}

			String template = Messages.getString("AgentConnection.malformed.object.name");
			String message = MessageFormat.format(template, e.getLocalizedMessage());

			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(message);
			}

			throw new HealthCenterConnectionException(e.toString());
		} catch (Throwable e) {
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.log(Level.FINE, "probeMbean caught exception 5", e);
			}
		}

		if (TRACE.isLoggable(Level.FINE)) {
			TRACE.fine("probeMbean returning connection: " + agentConnection);
		}

		return agentConnection;
	}

	/**
	 * Create a new Agent Connection detailing the parameters of the connection we'll need to be able to connect to the agent.
	 * 
	 * @param env
	 *            DataMap of connection parameters for JMX/RMI
	 * @param port
	 *            The port to try contacting
	 * @return A details of a running HealthCenterMBean which can be connected to
	 * @throws IOException
	 *             If an IO error is hit
	 * @throws MalformedObjectNameException
	 *             If the connection string is invalid
	 * @throws InstanceNotFoundException
	 *             If the MBean was never found at the other end of the connection
	 */
	@SuppressWarnings("nls")
	private JMXAgentConnection createAgentConnection(Map<String, ?> env, int port) throws IOException,
			MalformedObjectNameException, InstanceNotFoundException {
		JMXAgentConnection agentConnection = null;
		MBeanServerConnection mbeanServerConnection = getMBeanServerConnection(env, port);

		if (mbeanServerConnection != null) {
			// Use the first IBM MBean that is a HealthCenterMBean
			ObjectName qname = new ObjectName(IBM_STAR);
			Set<?> names = mbeanServerConnection.queryNames(qname, null);
			Iterator<?> i = names.iterator();
			while (i.hasNext()) {
				ObjectName name = (ObjectName) i.next();
				if (mbeanServerConnection.isInstanceOf(name, HCMBEAN_CLASSNAME)) {
					HealthCenterMBean healthCenterMBean = MBeanServerInvocationHandler
							.newProxyInstance(mbeanServerConnection, name, HealthCenterMBean.class, true);
					agentConnection = new JMXAgentConnection(properties.getHostName(), port, healthCenterMBean);
					break;
				}
			}
		}
		return agentConnection;
	}

	private MBeanServerConnection getMBeanServerConnection(Map<String, ?> hCEnvironment, int port)
			throws MalformedURLException, IOException {

		// Connecting runs on a separate thread so that a hanging RMI lookup is bounded by
		// CONNECT_TIMEOUT instead of blocking the caller.
		ConnectorThread thread = new ConnectorThread(hCEnvironment, port);
		thread.start();
		// Give the thread some time to get the job done
		try {
			// After the timeout the thread keeps running; its result is read anyway and may still
			// be null.
			thread.join(CONNECT_TIMEOUT);
		} catch (InterruptedException e) {
			// If there's a problem with this we wont get a connection. Job done anyhoo.
		} finally {
			// We'd better check the thread wasn't horribly interrupted
			Throwable t = thread.getThrowable();
			// Security and ConnectIOException failures are rethrown so that probeMbean can tell
			// authentication and SSL problems apart. Other failures are only logged.
			if (t instanceof SecurityException) {
				SecurityException se = (SecurityException) t;
				throw se;
			} else if (t instanceof ConnectIOException) {
				ConnectIOException ce = (ConnectIOException) t;
				throw ce;
			} else if (t != null) {
				// If there's a problem the user might want to know exactly what is going on
				String template = Messages.getString("AgentConnection.problem.checking.port");
				String message = MessageFormat.format(template, String.valueOf(port), t.toString());

				if (TRACE.isLoggable(Level.WARNING)) {
					TRACE.log(Level.WARNING, message, t);
				}
			}
		}
		// We'll return a null if the thread was interrupted.
		return thread.mbeanServerConnection;
	}

	/**
	 * Construct a map of values relating to the end points needing to be communicated with when using JMX.
	 * 
	 * @return A map of parameters needed to connect to an agent
	 */
	private Map<String, Object> generateJMXProperties() {
		Map<String, Object> env = new HashMap<String, Object>();

		if (properties.isAuthenticationEnabled()) {
			String authTemplate = Messages.getString("AgentConnection.authenticating.with.username");
			String authMessage = MessageFormat.format(authTemplate, properties.getUserName());

			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(authMessage);
			}

			// Credentials are a String array of user name then password, as JMX RMI connectors
			// expect.
			String[] creds = new String[] { properties.getUserName(), properties.getPassword() };
			env.put(JMXConnector.CREDENTIALS, creds);
		}

		if (properties.isSSLEnabled()) {
			// SSL settings are stored in HCSslSocketFactory itself, so they apply beyond this one
			// environment map.
			HCSslSocketFactory.setSSLValues(properties.getSSLTruststoreLocation(), //
					properties.getSSLTruststorePassword(), //
					properties.getSSLTruststoreCertificatePassword());

			RMIClientSocketFactory hcCsf = new HCSslRMIClientSocketFactory();
			// The same key is read back by ConnectorThread to build the SSL registry socket.
			env.put("com.sun.jndi.rmi.factory.socket", hcCsf); //$NON-NLS-1$
		}

		return env;
	}

	/**
	 * A probe only: it returns true when a TCP connect to the port succeeds within the timeout.
	 * Any failure means false.
	 */
	public boolean isSocketInUse(int portNum) {
		boolean inUse = false;
		Socket mySocket = new Socket();
		try {
			// Binding to null picks an ephemeral local port before connecting.
			mySocket.bind(null);
			mySocket.connect(new InetSocketAddress(properties.getHostName(), portNum), CONNECT_TIMEOUT);
			mySocket.close();
			inUse = true;
		} catch (Exception e) {
			inUse = false;
		}
		return inUse;
	}

	@Override
	@SuppressWarnings("nls")
	public AgentConnection getHealthCenterAgent()
			throws HealthCenterConnectionException {
		// With auto-scan the ports after the given one are probed in turn (getNumPortsToScan in all);
		// the port an agent answers on becomes the connection's port.
		int lastPort = properties.getPort() + (properties.shouldAutoScan() ? properties.getNumPortsToScan() - 1 : 0);
		for (int port = properties.getPort(); port <= lastPort; port++) {
			JMXAgentConnection agent = getHealthCenterAgentForPort(port);
			if (agent != null) {
				properties.setPort(port);
				return agent;
			}
		}
		return null;
	}

	public AgentConnection getHealthCenterAgent(String agentName) throws HealthCenterConnectionException {
		if (isSocketInUse(properties.getPort())){
			AgentConnection agentConn = probeMbean(properties.getPort());
			// Returns the agent only if its description exactly matches the name given; otherwise
			// it logs and returns null.
			if (agentConn != null && agentConn.getDescription().equals(agentName)){
				return agentConn;
			} else {
				String template = Messages.getString("AgentConnection.no.agent.with.that.name");
				String message = MessageFormat.format(template, agentName, properties.getHostName(), properties.getPort());
				if (TRACE.isLoggable(Level.INFO)) {
					TRACE.info(message);
				}
				return null;
			}
		}
		return null;
	}

	public JMXAgentConnection getHealthCenterAgentForPort(int port) throws HealthCenterConnectionException{
		if (isSocketInUse(port)){
			return probeMbean(port);
		}else{
			return null;
		}
	}

	/**
	 * This class will handle the connection to the mbean server, so it can be wrapped in a thread.
	 * 
	 */
	class ConnectorThread extends Thread {

		/** The registry name of the JMX RMI connector */
		private static final String JMXRMI = "jmxrmi"; //$NON-NLS-1$

		private Map<String, ?> environment;
		private MBeanServerConnection mbeanServerConnection;
		private Throwable throwable;
		private int port;

		/**
		 * Constructor for the thread
		 * 
		 * @param environment
		 *            RMI details to connect to the MBean
		 * @param port
		 *            The port of the RMI registry
		 */
		public ConnectorThread(Map<String, ?> environment, int port) {
			this.environment = environment;
			this.port = port;
			this.throwable = null;
		}

		@Override
		public void run() {
			initialiseMbeanConnectorByRMI();
		}

		/**
		 * Given the connection details contained within this class, initialise a connection to the MBean server via RMI.
		 */
		@SuppressWarnings("nls")
		private void initialiseMbeanConnectorByRMI() {
			try {
				Registry registry;

				if (properties.isSSLEnabled()) {
					RMIClientSocketFactory csf = (RMIClientSocketFactory) environment
							.get("com.sun.jndi.rmi.factory.socket");
					registry = LocateRegistry.getRegistry(properties.getHostName(), port, csf);
				} else {
					registry = LocateRegistry.getRegistry(properties.getHostName(), port);
				}

				Remote thing = registry.lookup(JMXRMI);
				// Any other object bound under the jmxrmi name leaves the connection null, which
				// callers read as no agent.
				if (thing instanceof RMIServer) {
					RMIServer server = (RMIServer) thing;
					RMIConnector connector;
					// The environment carries credentials and, with SSL, the socket factory used
					// by the connector.
					connector = new RMIConnector(server, environment);
					connector.connect();
					mbeanServerConnection = connector.getMBeanServerConnection();
				} else {
					String message = Messages.getString("AgentConnection.agent.not.found");
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.fine(message);
					}
				}
			} catch (Throwable e) {
				// All failures, including errors, are kept for the joining thread to inspect
				// rather than lost inside this thread.
				setThrowable(e);
			}
		}

		public Throwable getThrowable() {
			synchronized (this) {
				return throwable;
			}
		}

		private synchronized void setThrowable(Throwable e) {
			throwable = e;
		}
	}
}
