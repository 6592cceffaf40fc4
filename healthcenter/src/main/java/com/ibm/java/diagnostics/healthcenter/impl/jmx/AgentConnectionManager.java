package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslRMIClientSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;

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

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

/**
 * This class probes a port, checking for a JMX server that responds to the
 * expected hostnames/security credentials being used when connecting.
 */
public class AgentConnectionManager {
	static final String AUTH_REQUIRED = ""; //$NON-NLS-1$
	private static final String IBM_STAR = "IBM:*"; //$NON-NLS-1$
	private static final int SECOND_IN_MILLIS = 1000;
	public static final int CONNECT_TIMEOUT = 60 * SECOND_IN_MILLIS;
	private static final String HCMBEAN_CLASSNAME = HealthCenterMBean.class
			.getName();

	private final JMXConnectionProperties properties;

	public AgentConnectionManager(JMXConnectionProperties properties) {
		this.properties = properties;
	}

	/**
	 * Try to validate whether an agent is available on the host/port we have
	 * This method will check all permutations of authentication and SSL until
	 * it gets a sensible answer about the existence of the agent
	 * 
	 * @param port
	 * @return
	 * @throws HealthCenterConnectionException
	 */
	private AgentConnection probeMbean(int port)
			throws HealthCenterConnectionException {
		// Probe order: plain first unless SSL is configured; a SecurityException then retries with
		// credentials, and a ConnectIOException with no cause is read as an SSL endpoint.
		Map<String, ?> env;
		AgentConnection agentConnection = null;

		try {
			if (properties.isSSLEnabled()) {
				env = generateJMXProperties();
				agentConnection = createAgentConnection(env, port);
			} else {
				env = new HashMap<String, Object>();
				agentConnection = createAgentConnection(env, port);
				if (properties.isAuthenticationEnabled()) {
					Messages.getString("AgentConnectionManager.redundant.credentials"); //$NON-NLS-1$
				}
			}
		} catch (SecurityException e) {
			// Security was demanded by the server, so the result is always marked security
			// enabled, even when no credentials were given.
			if (properties.isAuthenticationEnabled()) {
				env = generateJMXProperties();
				try {
					agentConnection = createAgentConnection(env, port);
				} catch (SecurityException e1) {
					// Credentials were supplied and still refused, so the connection carries no
					// proxy and is flagged as having wrong credentials.
					agentConnection = new AgentConnection(
							properties.getHostName(), port, null);
					agentConnection.setIsCredentialsCorrect(false);
				} catch (Exception ee) {
					// shouldn't get here
					throw new HealthCenterConnectionException(ee.toString());
				}
			} else {
				agentConnection = new AgentConnection(properties.getHostName(),
						port, null);
			}
			if (agentConnection != null) {
				agentConnection.setSecurityEnabled(true);
			}
		} catch (ConnectIOException e) {
			// A ConnectIOException that has a cause falls through and leaves the result null.
			if (e.getCause() == null) { // no underlying cause, so SSL is
										// probably in use
				agentConnection = new AgentConnection(properties.getHostName(),
						port, null);
				agentConnection.setSSLProbablyUsed(true);
			}
		} catch (IOException e) {
			throw new HealthCenterConnectionException(e.toString());
		} catch (InstanceNotFoundException e) {
			throw new HealthCenterConnectionException(e.toString());
		} catch (MalformedObjectNameException e) {
			String template = Messages
					.getString("AgentConnection.malformed.object.name"); //$NON-NLS-1$
			MessageFormat.format(template, e.getLocalizedMessage());
			throw new HealthCenterConnectionException(e.toString());
		} catch (Throwable e) {

		}
		return agentConnection;
	}

	/**
	 * Attempt to create a connection with the parameters we have
	 * 
	 * @param env
	 * @param port
	 * @return
	 * @throws IOException
	 * @throws MalformedObjectNameException
	 * @throws InstanceNotFoundException
	 */
	private AgentConnection createAgentConnection(Map<String, ?> env, int port)
			throws IOException, MalformedObjectNameException,
			InstanceNotFoundException {
		AgentConnection agentConnection = null;
		MBeanServerConnection mbeanServerConnection = getMBeanServerConnection(
				env, port);
		if (mbeanServerConnection != null) {
			// Only MBeans in the IBM domain are examined; the first one that is a
			// HealthCenterMBean wins, and null is returned when none matches.
			ObjectName qname = new ObjectName(IBM_STAR);
			Set<?> names = mbeanServerConnection.queryNames(qname, null);
			// Check that one of the mbeans is an instance of the
			// HealthCenterMBean
			for (Iterator<?> i = names.iterator(); i.hasNext();) {
				ObjectName name = (ObjectName) i.next();
				if (mbeanServerConnection.isInstanceOf(name, HCMBEAN_CLASSNAME)) {
					// The proxy is created as a notification broadcaster, so listeners can be
					// added through it.
					HealthCenterMBean healthCenterMBean = MBeanServerInvocationHandler
							.newProxyInstance(mbeanServerConnection, name,
									HealthCenterMBean.class, true);
					agentConnection = new AgentConnection(
							properties.getHostName(), port, healthCenterMBean);
					break;
				}
			}
		}
		return agentConnection;
	}

	/**
	 * Attempt to connect to the passed host and port, with the passed
	 * environment properties, returning a MBeanServerConnection if successful.
	 * This is wrapped in a separate method so we may connect asynchronously and
	 * deal with instances where the RMI server hangs for prolonged periods of
	 * time
	 * 
	 * @param environment
	 * @param port
	 * @return
	 * @throws MalformedURLException
	 * 
	 * @throws IOException
	 */
	private MBeanServerConnection getMBeanServerConnection(
			Map<String, ?> environment, int port)
			throws MalformedURLException, IOException {

		// Connecting on a separate thread bounds a hung RMI server to CONNECT_TIMEOUT, 60 seconds,
		// after which a null connection is returned while the thread may still be running.
		ConnectorThread thread = new ConnectorThread(environment, port);
		thread.start();
		try {
			thread.join(CONNECT_TIMEOUT);
		} catch (InterruptedException e1) {
			// Do nothing, continue regardless
		} finally {
			// Only SecurityException and ConnectIOException are rethrown, because probeMbean
			// relies on them to choose the next attempt; other failures yield a null connection.
			Throwable t = thread.getThrowable();
			if (t instanceof SecurityException) {
				SecurityException se = (SecurityException) t;
				throw se;
			} else if (t instanceof ConnectIOException) {
				ConnectIOException ce = (ConnectIOException) t;
				throw ce;
			} else if (t != null) {
				String template = Messages
						.getString("AgentConnection.problem.checking.port"); //$NON-NLS-1$
				MessageFormat.format(template, String.valueOf(port), t.toString());
			}
		}
		return thread.mbeanServerConnection;
	}

	class ConnectorThread extends Thread {
		private static final String JMXRMI = "jmxrmi"; //$NON-NLS-1$
		private Map<String, ?> environment;
		private MBeanServerConnection mbeanServerConnection;
		private Throwable throwable;
		private int port;

		public ConnectorThread(Map<String, ?> environment, int port) {
			super();
			this.environment = environment;
			this.port = port;
			mbeanServerConnection = null;
			throwable = null;
		}

		public void run() {
			initialiseMbeanConnectorByRMI();
		}

		/**
		 * setThrowable is synchronized together with getThrowable, so a caller that joins and then
		 * reads gets the throwable written by this thread.
		 */
		private void initialiseMbeanConnectorByRMI() {
			try {
				Registry registry;
				if (properties.isSSLEnabled()) {
					// With SSL, the registry lookup must use the same SSL socket factory that
					// generateJMXProperties placed in the environment.
					RMIClientSocketFactory csf = (RMIClientSocketFactory) environment
							.get("com.sun.jndi.rmi.factory.socket"); //$NON-NLS-1$
					registry = LocateRegistry.getRegistry(
							properties.getHostName(), port, csf);
				} else {
					registry = LocateRegistry.getRegistry(
							properties.getHostName(), port);
				}
				// The connector stub is looked up under the standard jmxrmi registry name.
				Remote thing = registry.lookup(JMXRMI);
				if (thing instanceof RMIServer) {
					RMIServer server = (RMIServer) thing;
					RMIConnector connector = new RMIConnector(server,
							environment);
					connector.connect();
					mbeanServerConnection = connector
							.getMBeanServerConnection();
				} else {
					Messages.getString("AgentConnection.agent.not.found"); //$NON-NLS-1$
				}
			} catch (Throwable e) {
				setThrowable(e);
			}
		}

		public synchronized Throwable getThrowable() {
			return throwable;
		}

		private synchronized void setThrowable(Throwable e) {
			throwable = e;
		}
	}

	/**
	 * Create the JMX connection properties to pass in the authentication and
	 * SSL credentials as required
	 * 
	 * @return
	 */
	private Map<String, Object> generateJMXProperties() {
		// Credentials go in as a {username, password} array under JMXConnector.CREDENTIALS; null
		// fields are passed as they are.
		Map<String, Object> env = new HashMap<String, Object>();
		if (properties.isAuthenticationEnabled()) {
			String authTemplate = Messages
					.getString("AgentConnection.authenticating.with.username"); //$NON-NLS-1$
			MessageFormat.format(authTemplate, properties.getUserName());
			String[] creds = new String[] { properties.getUserName(),
					properties.getPassword() };
			env.put(JMXConnector.CREDENTIALS, creds);
		}
		if (properties.isSSLEnabled()) {
			// The truststore values are set statically on the factory class, so they apply to
			// every later SSL connection made through it.
			HCSslSocketFactory.setSSLValues(
					properties.getSSLTruststoreLocation(),
					properties.getSSLTruststorePassword(),
					properties.getSSLTruststoreCertificatePassword());

			env.put("com.sun.jndi.rmi.factory.socket", //$NON-NLS-1$
					new HCSslRMIClientSocketFactory());
		}
		return env;
	}

	/**
	 * Checks if a given port is currently in use or not, returning a true or
	 * false value.
	 * 
	 * @param portNum
	 *            the port number to check
	 * @return true if the port is in use (i.e. there is an 'agent' listening on
	 *         it)
	 */
	public boolean isSocketInUse(int portNum) {
		// Binding to null picks an ephemeral local port; any connect failure or timeout counts as
		// not in use.
		boolean inUse = false;
		Socket mySocket = new Socket();
		try {
			mySocket.bind(null);
			mySocket.connect(new InetSocketAddress(properties.getHostName(),
					portNum), CONNECT_TIMEOUT);
			mySocket.close();
			inUse = true; // the connection worked, so a server must be running
							// here!
		} catch (Exception e) {
			inUse = false;
		}
		return inUse;
	}

	/**
	 * Get the Healthcenter agent associated with this connectionManager, if
	 * there is one
	 * 
	 * @return
	 * @throws HealthCenterConnectionException
	 */
	public AgentConnection getHealthCenterAgent()
			throws HealthCenterConnectionException {

		// A cheap TCP check comes first, so hosts where nothing is listening skip the slower JMX
		// probe.
		if (isSocketInUse(properties.getPort())) {
			return probeMbean(properties.getPort());
		} else {
			return null;
		}
	}

	public AgentConnection getHealthCenterAgentForPort(int port)
			throws HealthCenterConnectionException{
		if (isSocketInUse(port)) {
			return probeMbean(port);
		} else {
			return null;
		}

	}

}
