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
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

/**
 * Finds a Health Center agent by looking up the "jmxrmi" RMI registry entry on a host and port and
 * querying its MBean server.
 */
@SuppressWarnings("restriction")
public class JMXAgentConnectionManager implements AgentConnectionManager {
    static final String AUTH_REQUIRED = "";
    private static final String IBM_STAR = "IBM:*";
    private static final int SECOND_IN_MILLIS = 1000;
    /** timeout in milliseconds used when connecting to the server **/
    public static final int CONNECT_TIMEOUT = 60 * SECOND_IN_MILLIS;

    private static final String NON_JRMP_MSG = "non-JRMP server at remote endpoint";
    /**
     * Read once at class load; when set, credential elements, including the password, are written
     * to the fine trace.
     */
    private static final boolean DEBUG_AUTHENTICATION = Boolean.getBoolean("com.ibm.java.diagnostics.healthcenter.DEBUG_AUTHENTICATION"); //$NON-NLS-1$

    private static final String HCMBEAN_CLASSNAME = HealthCenterMBean.class.getName();
    final private ConnectionProperties properties;

    private static final Logger TRACE = LogFactory.getTrace(JMXAgentConnectionManager.class);
    
    
    /**
     * Creates an AgentConnectionManager for remote connections to agents.
     * 
     * @param properties connection info
     */
    public JMXAgentConnectionManager(ConnectionProperties properties) {
        this.properties = properties;
    }

	private void logJMXProperties(Map<String, ?> env) {
		TRACE.fine("JMX client properties: " + env);
		if (DEBUG_AUTHENTICATION) {
			TRACE.fine("Printing client credentials");
			Object credentials = env.get("jmx.remote.credentials"); //$NON-NLS-1$
			if (credentials!=null && credentials instanceof String[]) {
				String[] credentialArray = (String[]) credentials;
				for (String s : credentialArray) {
					TRACE.fine("Credential element: " + s); //$NON-NLS-1$
				}
			}
			TRACE.fine("Finished printing client credentials");
		}
	}
    
    /**
     * Tries plain, then credentialed, connections and returns one of: a live connection, a stub
     * flagged for security or SSL, or null when the port is not a JRMP endpoint or no Health
     * Center MBean is registered.
     */
    private JMXAgentConnection probeMbean(int portToCheck) throws HealthCenterConnectionException {
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine("probeMbean port: " + portToCheck + ", client credentials: " + properties.isAuthenticationEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
    	JMXAgentConnection agentConnection = null;
        try {
            if (properties.isSSLEnabled()) {
            	Map<String, ?> env = generateJMXProperties();
            	if (TRACE.isLoggable(Level.FINE)) {
            		TRACE.fine("probeMbean SSL enabled props"); //$NON-NLS-1$
            		logJMXProperties(env);
            	}
            	agentConnection = createAgentConnection(env, portToCheck);
            } else {
                // ssl disabled
                Map<String, ?> env = new HashMap<String, Object>();
            	if (TRACE.isLoggable(Level.FINE)) {
            		TRACE.fine("probeMbean SSL not enabled props; probing if we can connection without authentication"); //$NON-NLS-1$
            		logJMXProperties(generateJMXProperties());
        		}
                agentConnection = createAgentConnection(env, portToCheck); // try creating a connection without authentication

                if (properties.isAuthenticationEnabled()) {
                	// ...this means we tried to set a username and password but it is
                	// redundant because we created a valid connection without them
                	String message = Messages.getString("AgentConnectionManager.redundant.credentials"); //$NON-NLS-1$
                	if (TRACE.isLoggable(Level.FINE)) {
                		TRACE.fine(message); //$NON-NLS-1$
                	}
                }
            }
        } catch (SecurityException e) {
        	if (TRACE.isLoggable(Level.FINE)) {
        		TRACE.log(Level.FINE, "probeMbean caught exception", e); //$NON-NLS-1$
        	}
        	// Initiate a retry
            if (properties.isAuthenticationEnabled()) {
                Map<String, ?> env = generateJMXProperties();
                try {
                	// ...retry with the configured credentials
                	if (TRACE.isLoggable(Level.FINE)) {
                		TRACE.fine("probeMbean secondary retry"); //$NON-NLS-1$
                		logJMXProperties(env);
                	}
                    agentConnection = createAgentConnection(env, portToCheck);
                } catch (SecurityException ee) {
                	// ...the credentials were rejected
                	if (TRACE.isLoggable(Level.FINE)) {
                		TRACE.log(Level.FINE, "probeMbean caught secondary exception", ee); //$NON-NLS-1$
                	}
                	agentConnection = new JMXAgentConnection(properties.getHostName(), portToCheck, null); // stub
                	// The stub lets callers tell rejected credentials apart from an unreachable
                	// agent.
                	agentConnection.setIsCredentialsCorrect(false);
                } catch (Exception ee) {
                	if (TRACE.isLoggable(Level.FINE)) {
                		TRACE.log(Level.FINE, "probeMbean caught secondary general exception", ee); //$NON-NLS-1$
                	}
 					throw new HealthCenterConnectionException(ee.toString());
                }
            } else {
            	if (TRACE.isLoggable(Level.FINE)) {
            		TRACE.fine("probeMbean creating stub"); //$NON-NLS-1$
            	}
                agentConnection = new JMXAgentConnection(properties.getHostName(), portToCheck, null); // stub
            }
            // Reached on both paths of this handler, including after a successful credentialed
            // retry.
            if (agentConnection != null) {
                agentConnection.setSecurityEnabled(true);
            }
        } catch (ConnectIOException e) {
        	if (TRACE.isLoggable(Level.FINE)) {
        		TRACE.log(Level.FINE, "probeMbean caught exception 1", e); //$NON-NLS-1$
        	}
        	// return null if the endpoint is not a JRMP server
            if (e.getMessage().equals(NON_JRMP_MSG)) {
                return null;
            } else if (e.getCause() == null) {
                // no underlying cause; assume the agent requires SSL
                agentConnection = new JMXAgentConnection(properties.getHostName(), portToCheck, null); // stub
                agentConnection.setSSLProbablyUsed(true);
            }
        } catch (IOException e) {
        	if (TRACE.isLoggable(Level.FINE)) {
        		TRACE.log(Level.FINE, "probeMbean caught exception 2", e); //$NON-NLS-1$
        	}
            throw new HealthCenterConnectionException(e.toString());
        } catch (InstanceNotFoundException e) {
        	if (TRACE.isLoggable(Level.FINE)) {
        		TRACE.log(Level.FINE, "probeMbean caught exception 3", e); //$NON-NLS-1$
        	}
            throw new HealthCenterConnectionException(e.toString());
        } catch (MalformedObjectNameException e) {
        	if (TRACE.isLoggable(Level.FINE)) {
        		TRACE.log(Level.FINE, "probeMbean caught exception 4", e); //$NON-NLS-1$
        	}
        	final String template = Messages.getString("AgentConnection.malformed.object.name"); //$NON-NLS-1$
			final String message = MessageFormat.format(template, e.getLocalizedMessage());
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(message);
			}
            // shouldn't ever see this
            throw new HealthCenterConnectionException(e.toString());
        } catch (Throwable e) {
        	if (TRACE.isLoggable(Level.FINE)) {
        		TRACE.log(Level.FINE, "probeMbean caught exception 5", e); //$NON-NLS-1$
        	}
        }
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine("probeMbean returning connection: " + agentConnection); //$NON-NLS-1$
        }
        return agentConnection;
    }

    /**
     * Returns null when the server cannot be reached within the timeout or holds no MBean matching
     * IBM:* that is an instance of HealthCenterMBean.
     */
    private JMXAgentConnection createAgentConnection(Map<String, ?> env, int port)
            throws IOException, MalformedObjectNameException, InstanceNotFoundException {
        JMXAgentConnection agentConnection = null;
        MBeanServerConnection mbeanServerConnection = getMBeanServerConnection(env, port);
        HealthCenterMBean healthCenterMBean;
        if (mbeanServerConnection != null){
            ObjectName qname = new ObjectName(IBM_STAR);

            Set<?> names = mbeanServerConnection.queryNames(qname, null);

            // this MBean server could hold more than one agent, we are only interested in the Health Center agent
            for (Iterator<?> iterator = names.iterator(); iterator.hasNext();) {
                // let's check if this MBean represents the HealthCenter MBean
                ObjectName name = (ObjectName) iterator.next();
                // Asks the server itself about the type, so the client need not load the MBean's
                // implementation class.
                if (mbeanServerConnection.isInstanceOf(name, HCMBEAN_CLASSNAME)) {
                    // this is the HCMBean
                    healthCenterMBean = (HealthCenterMBean)MBeanServerInvocationHandler.newProxyInstance(mbeanServerConnection, name,
                            HealthCenterMBean.class, true);
                    agentConnection = new JMXAgentConnection(properties.getHostName(), port, healthCenterMBean);
                    // only check the first HCMBean
                    break;
                }
            }
        }
        return agentConnection;
    }

    /**
     * Connects on a separate thread so a hung RMI handshake is bounded by CONNECT_TIMEOUT (60 *
     * 1000 = 60000 ms).
     */
    private MBeanServerConnection getMBeanServerConnection(Map<String, ?> environment, int port)
            throws MalformedURLException, IOException {

        ConnectorThread thread = new ConnectorThread(environment, port);
        thread.start();

        //Log any exceptions which occurred when creating the connection
        try {
            // After a timeout the thread keeps running; its result is read anyway and is usually
            // still null.
            thread.join(CONNECT_TIMEOUT);
        } catch (InterruptedException e) {
            // if we time out, we get null returned to us
        } finally {
            // Only SecurityException and ConnectIOException are rethrown, because probeMbean
            // handles these two; other failures are logged and give a null connection.
            Throwable t = thread.getThrowable();
            if (t instanceof SecurityException) {
                SecurityException se = (SecurityException) t;
                throw se;
            } else if (t instanceof ConnectIOException) {
                ConnectIOException ce = (ConnectIOException) t;
                throw ce;
            } else if (t != null) {
                String template = Messages.getString("AgentConnection.problem.checking.port"); //$NON-NLS-1$
                String message = MessageFormat.format(template, String.valueOf(port), t.toString());
                if (TRACE.isLoggable(Level.WARNING)) {
                    TRACE.log(Level.WARNING, message, t);
                }
            }
        }
        // Read without synchronization, so a thread finishing after the join timeout may or may
        // not be seen.
        return thread.mbeanServerConnection;
    }
    
    /**
     * Generates JMX properties and if required sets up the SSL Truststore on the client.
     * @return Properties map
     */
    private Map<String, Object> generateJMXProperties() {
        Map<String, Object> env = new HashMap<String, Object>();
        if (properties.isAuthenticationEnabled()) {
            String authTemplate = Messages.getString("AgentConnection.authenticating.with.username"); //$NON-NLS-1$
            String authMessage = MessageFormat.format(authTemplate, properties.getUserName());
            if (TRACE.isLoggable(Level.FINE)) {
                TRACE.fine(authMessage);
            }
            String[] creds = { properties.getUserName(), properties.getPassword() };
            env.put("jmx.remote.credentials", creds); //$NON-NLS-1$
        }
        if  (properties.isSSLEnabled()) {
            // configure the truststore used by the SSL socket factory
            HCSslSocketFactory.setSSLValues(properties.getSSLTruststoreLocation(), properties.getSSLTruststorePassword(),
                    properties.getSSLTruststoreCertificatePassword());
            env.put("com.sun.jndi.rmi.factory.socket", new HCSslRMIClientSocketFactory()); //$NON-NLS-1$
        }
        return env;
    }

    /**
     * A quick check to see if the host is running. Used so that we can fail fast if the host or port
     * is incorrect when using the properties file.
     * 
     * @param portNum port to check
     * @return true if a socket connection to the port could be made
     */
    public boolean isSocketInUse(int portNum) {
        boolean inUse = false;
        
        Socket mySocket = new Socket();
        try {
            mySocket.bind(null);
            mySocket.connect(new InetSocketAddress(properties.getHostName(), portNum), CONNECT_TIMEOUT);
            // Only a connection that was actually made is closed; if connect throws, the socket is
            // left open.
            mySocket.close();
            inUse = true;
    
        } catch (Exception e) {
            inUse = false;
        }
        return inUse;
    }
    
    @Override
    public AgentConnection getHealthCenterAgent() throws HealthCenterConnectionException {
        AgentConnection agentConn = null;
        if (isSocketInUse(properties.getPort())) { // performs a quick check, as the following call is very slow if an unusual config is being used
            agentConn = probeMbean(properties.getPort());
        }
        return agentConn; 
    }
    
    @Override
    public AgentConnection getHealthCenterAgent(String agentName) throws HealthCenterConnectionException {
        AgentConnection agentConn = null;
        if (isSocketInUse(properties.getPort())) { // performs a quick check, as the following call is very slow if an unusual config is being used
            agentConn = probeMbean(properties.getPort());
            // Name matching is exact and case-sensitive against the agent's description; a
            // mismatch returns null rather than throwing.
            if (agentConn != null && !agentConn.getDescription().equals(agentName)) {
                agentConn = null;       
                String template = Messages.getString("AgentConnection.no.agent.with.that.name"); //$NON-NLS-1$
                String message = MessageFormat.format(template, agentName, properties.getHostName(), properties.getPort());
                // we expect to be logging this as info - the information is only interesting to a user and not being logged by default
                if(TRACE.isLoggable(Level.INFO)) {
                    TRACE.info(message);
                }
            }    
        }
        return agentConn; 
    }
    
    /**
     * Initiate a connection to the remote server.
     * 
     * @param port port to probe
     * @return connection to healthcenter agent, null if no agent in MBean server on given port
     * @throws HealthCenterConnectionException 
     */
    public JMXAgentConnection getHealthCenterAgentForPort(int port) throws HealthCenterConnectionException {
    	JMXAgentConnection agentConn = null;
        if (isSocketInUse(port)) { // performs a quick check, as the following call is very slow if an unusual config is being used
            agentConn = probeMbean(port);
        }
        return agentConn;
    }
    
    /**
     * Inner class that reads properties from the enclosing manager to pick the host and whether
     * SSL is used.
     */
    class ConnectorThread extends Thread {

        private static final String JMXRMI = "jmxrmi"; //$NON-NLS-1$
        private Map<String, ?> environment;
        private MBeanServerConnection mbeanServerConnection;
        private Throwable throwable;
        private int port;
        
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
         * Not synchronized, so the waiting thread is never blocked while a connection is in
         * progress; failures are recorded through the synchronized setThrowable so that
         * getThrowable sees them.
         */
        private void initialiseMbeanConnectorByRMI() {
                        
            try {

                Registry registry;
                if (properties.isSSLEnabled()) {
                    // Takes the factory that generateJMXProperties stored; if the SSL environment
                    // was not built by that method, this is null and the default socket factory is
                    // used.
                    RMIClientSocketFactory csf = (RMIClientSocketFactory)environment.get("com.sun.jndi.rmi.factory.socket"); //$NON-NLS-1$
                    registry = LocateRegistry.getRegistry(properties.getHostName(), port, csf);
                } else {
                    registry = LocateRegistry.getRegistry(properties.getHostName(), port);
                }  
                
                Remote remoteObject = registry.lookup(JMXRMI);

                // Any other object bound under "jmxrmi" is treated as no agent, which leaves the
                // connection null and sets no throwable.
                if (remoteObject instanceof RMIServer){ //note check that we have the correct object
                    RMIServer server = (RMIServer)remoteObject;                 

                    RMIConnector connector = new RMIConnector(server, environment);

                    connector.connect();

                    this.mbeanServerConnection = connector.getMBeanServerConnection();


                } else {
                    String message = Messages.getString("AgentConnection.agent.not.found"); //$NON-NLS-1$
					if (TRACE.isLoggable(Level.FINE)) {
                        TRACE.fine(message);
                    }


                }

            } catch (Throwable e) {
                setThrowable(e);
            }
            
            
        }

        synchronized public Throwable getThrowable() {
            return throwable;
        }
        
        private synchronized void setThrowable(Throwable throwable) {
            this.throwable = throwable;
        }
        
    }
    

}
