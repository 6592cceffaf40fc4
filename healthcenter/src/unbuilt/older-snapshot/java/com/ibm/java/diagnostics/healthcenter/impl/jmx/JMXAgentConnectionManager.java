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
 * Connects to a JMX Mbean Server and tries to find a Health Center Agent.
 * A AgentConnection is created
 * 
 */
public class JMXAgentConnectionManager implements AgentConnectionManager {
	
	static final String AUTH_REQUIRED = "";
	
	private static final String IBM_STAR = "IBM:*"; //$NON-NLS-1$
	private static final int SECOND_IN_MILLIS = 1000;
	public static final int CONNECT_TIMEOUT = 60*SECOND_IN_MILLIS;
	private static final String HCMBEAN_CLASSNAME = HealthCenterMBean.class.getName();
	
	/**
	 * Inner class used when a connection via RMI is initiated
	 *
	 */
	class ConnectorThread extends Thread {
		
		private static final String JMXRMI = "jmxrmi";
		private Map<String, ?> environment;
		private MBeanServerConnection mbeanServerConnection;
		private int port;
		private Throwable throwable;
		
		/**
		 * Creates a Connector Thread that will try to initialise a MBeanServerconnection
		 * by using RMI 
		 * 
		 * @param environment the properties containing the relevant information to open an RMI connection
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
		 * This is a helper method used to set up the RMI connection
		 */
		private void initialiseMbeanConnectorByRMI() {
			try {
				Registry registry;

				if (properties.isSSLEnabled()) {
					RMIClientSocketFactory socketFactory = (RMIClientSocketFactory) environment.get("com.sun.jndi.rmi.factory.socket"); //$NON-NLS-1$
					registry = LocateRegistry.getRegistry(properties.getHostName(), port, socketFactory);
				} else {
					registry = LocateRegistry.getRegistry(properties.getHostName(), port);
				}
				Remote stub = registry.lookup(JMXRMI);				
				if (stub instanceof RMIServer) {
					RMIServer server = (RMIServer) stub;

					// Use the RMIConnector directly and connect through it
					RMIConnector jmxConnector = new RMIConnector(server, environment);
					jmxConnector.connect();

					mbeanServerConnection = jmxConnector.getMBeanServerConnection();
				} else {
					String message = Messages.getString("AgentConnection.agent.not.found");
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.fine(message);
					}
				}
			} catch (Throwable e) {
				setThrowable(e);
			}
		}
		
		/**
		 * Return the throwable thrown when trying to connect to the agent if such exists
		 */
		public Throwable getThrowable() {
			synchronized (this) {
				return throwable;
			}
		}
		
		/**
		 * Sets the exception thrown while attempting to connect to the RMI service 
		 */
		private synchronized void setThrowable(Throwable throwable) {
			this.throwable = throwable;
		}
	}	
	
	private final ConnectionProperties properties;
	
	private static final Logger TRACE = LogFactory.getTrace(JMXAgentConnectionManager.class);

	/**
	 * Takes a ConnectionProperties object containing the information of the 
	 * host and Port on which the application exists.  
	 * 
	 * @param properties the properties of the app to locate
	 */
	public JMXAgentConnectionManager(ConnectionProperties properties) {
		this.properties = properties;
	}
	
	/**
	 * Probes the mbean server for a mbean connection. There are
	 * three possibilities:
	 * 1) Security and SSL enabled (Only SSL enabled connections offer 
	 * security)
	 * 2) Security Enabled without SSL enabled
	 * 3) Neither SSL nor security enabled
	 * 
	 * @return the <code>JMXAgentConnection</code> to the MBean Server
	 */
	private JMXAgentConnection probeMbean(int port) throws HealthCenterConnectionException {
		//Connections
		JMXAgentConnection connection = null;
		
		try {
			if (properties.isSSLEnabled()) {
				connection = createAgentConnection(generateJMXProperties(), port);
			} else {
				connection = createAgentConnection(new HashMap<String,String>(), port);
				if (properties.isAuthenticationEnabled()) {
					String redundantAuthWarning = Messages.getString("AgentConnectionManager.redundant.credentials");
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.fine(redundantAuthWarning);
					}
				}
			}
		} catch (SecurityException se) {
			// The MBean server is secured.
			// Always set security to be enabled, even if credentials are correct 
			if (properties.isAuthenticationEnabled()) {
				Map<String, Object> aEnv = generateJMXProperties();
				try {
					connection = createAgentConnection(aEnv, port);
				} catch (SecurityException otherSe) {
					// The supplied credentials were rejected
					connection = new JMXAgentConnection(properties.getHostName(), port, null);
					((JMXAgentConnection)connection).setIsCredentialsCorrect(false);
				} catch (Exception e) {
					throw new HealthCenterConnectionException(e.toString());
				}
			} else {
				connection = new JMXAgentConnection(properties.getHostName(), port, null);
			}
			if (connection != null) {
				((JMXAgentConnection)connection).setSecurityEnabled(true);
			}
		} catch (ConnectIOException rmio) {
			if (rmio.getCause() == null) {
				// A ConnectIOException without a cause suggests the socket speaks SSL
				connection = new JMXAgentConnection(properties.getHostName(), port, null);
				((JMXAgentConnection)connection).setSSLProbablyUsed(true);
			}
		} catch (IOException e) {	
			throw new HealthCenterConnectionException(e.toString());
		} catch (InstanceNotFoundException e) {
			throw new HealthCenterConnectionException(e.toString());
		} catch (MalformedObjectNameException e) {
			String  m = MessageFormat.format(Messages
					.getString("AgentConnection.malformed.object.name"), //$NON-NLS-1$
					e.getLocalizedMessage());
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(m);
			}
			throw new HealthCenterConnectionException(e.toString());
		} catch(Throwable t) {
			/* Should not throw other throwable */
		}
		return connection;
	}
	
	/**
	 * Queries the MBeanServerConnection for the HealthCenter MBean
	 * @param aEnv
	 * @throws IOException occurs if connector cannot connect to server
	 * @throws MalformedObjectNameException Occurs if the mbean object is malformed
	 * @throws InstanceNotFoundException if the mbeanserver is null
	 */
	private JMXAgentConnection createAgentConnection(Map<String, ?> aEnv, int port) throws IOException, 
	MalformedObjectNameException, InstanceNotFoundException {
		// Search the IBM domain for a registered HealthCenter mbean.
		
		JMXAgentConnection connection = null;

		MBeanServerConnection mbeanServerConnection = getMBeanServerConnection(aEnv, port);
		if ( mbeanServerConnection!=null ){
			ObjectName objectName = new ObjectName(IBM_STAR);
	
			Set<?> queryNames = mbeanServerConnection.queryNames(objectName, null);
	
			Iterator<?> iterator= queryNames.iterator();
	
			while( iterator.hasNext() ){
				ObjectName oname = (ObjectName)iterator.next();
	
				if ( mbeanServerConnection.isInstanceOf(oname, HCMBEAN_CLASSNAME) ) {
					HealthCenterMBean hcMB = (HealthCenterMBean)MBeanServerInvocationHandler.newProxyInstance(mbeanServerConnection, oname, HealthCenterMBean.class, true);
					connection = new JMXAgentConnection(properties.getHostName(), port, hcMB);
					break;
				}
			}
		}
		return connection;
	}
	
	/**
	 * Get the mbeanServerConnection relating to the connection via RMI
	 * @param aEnv the properties relating to the connection
	 * @throws MalformedURLException failed to construct urlstring for remote registry
	 * @throws IOException failed to connect to the remote registry
	 * @return the mbeanserver connection
	 * @throws SecurityException failed to supply correct username and password to connect
	 */
	private MBeanServerConnection getMBeanServerConnection(Map<String, ?> aEnv, int port) throws MalformedURLException, IOException {
		ConnectorThread connectorThread = new ConnectorThread(aEnv, port);
		connectorThread.start();
		try {
			connectorThread.join(CONNECT_TIMEOUT);
		} catch (InterruptedException e) {
			//if interrupted then assume failed to connect
		} finally  {
			Throwable throwable = connectorThread.getThrowable();
			if (throwable instanceof SecurityException) {
				throw (SecurityException) throwable;
			} else if (throwable instanceof ConnectIOException) {
				throw (ConnectIOException) throwable;
			} else if (throwable!=null) {
				String m = MessageFormat.format(Messages
					.getString("AgentConnection.problem.checking.port"), //$NON-NLS-1$
					String.valueOf(port), throwable.toString());
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine(m);
				}
			}
		}
		return connectorThread.mbeanServerConnection;
	}
	
	/**
	 * Generate properties for the JMX connection
	 * @return The properties required to build the JMX environment map.
	 */
	private Map<String, Object> generateJMXProperties(){
		Map<String, Object> jmxProperties = new HashMap<String, Object>();
		if (properties.isAuthenticationEnabled()) {
			String message = MessageFormat.format(Messages.getString("AgentConnection.authenticating.with.username"), properties.getUserName()); //$NON-NLS-1$
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(message);
			}
			String[] creds = new String[] {properties.getUserName(), properties.getPassword() };
			jmxProperties.put(JMXConnector.CREDENTIALS, creds);
		}
		
		if (properties.isSSLEnabled()) {
			HCSslSocketFactory.setSSLValues(properties.getSSLTruststoreLocation(),
					 properties.getSSLTruststorePassword(),
					 properties.getSSLTruststoreCertificatePassword());

			jmxProperties.put("com.sun.jndi.rmi.factory.socket",  //$NON-NLS-1$
							  new HCSslRMIClientSocketFactory());
		}
		return jmxProperties;
	}
	
	
	/**
	 * Check if a particular socket is already in use
	 * @param port Port on which HCAgent might be installed
	 * @return boolean Telling whether port is taken
	 */
	public boolean isSocketInUse(int port) {
		Socket socket = new Socket();
		boolean found;
		try {
			//native bind test, check we are even allowed to use it without exceptions.
			socket.bind(null);
			//make a blocking connect call to the configured host to see if we get a response
			socket.connect(new InetSocketAddress(properties.getHostName(), port), CONNECT_TIMEOUT);
			//immediately close the socket
			socket.close();
			//this port is in use
			found = true;
		} catch (Exception e) {
			// We caught the exception - assume it's because we couldn't bind/connect so port not found
			found = false;
			try {
				socket.close();
			} catch (IOException closeException) {
				// nothing more to release
			}
		}
		return found;
	}	
	/**
	 * Return the health centre agent for the port specified in the ConnectionProperties 
	 */
	@Override
	public AgentConnection getHealthCenterAgent() throws HealthCenterConnectionException {
		if (isSocketInUse(properties.getPort())) {
			return probeMbean(properties.getPort());
		}
		return null; 
	}
	
	/**
	 * Returns the agent connection on the provided port instead of the one specified in the host properties.
	 * @param port to establish connection through 
	 */
	public JMXAgentConnection getHealthCenterAgentForPort(int port) throws HealthCenterConnectionException {
		if (isSocketInUse(port)) {
			return probeMbean(port);
		}
		return null;
	}
}
