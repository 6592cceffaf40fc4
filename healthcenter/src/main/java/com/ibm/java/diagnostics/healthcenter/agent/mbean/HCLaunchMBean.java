/*
 * Starts the health center agent in the running JVM. Depending on the options, it runs a javacore
 * agent or a headless agent, or it exposes a HealthCenter MBean over a JMX connector. For the JMX
 * case, startAgent runs startMBeanServer on a separate thread and waits for it to finish.
 * startMBeanServer registers the MBean and, unless collection is in-process, calls
 * createJMXConnector to bind an RMI registry and connector server on one port, stepping to higher
 * ports when binding fails. A daemon thread later stops the connector once every other non-daemon
 * thread has ended. Results come back as a port number, or as a negative error code.
 */
package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.EventCollectionLevel;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.naming.Context;

public class HCLaunchMBean {
	private static final String VERSION_PROPERTIES = "version.properties";
	private static final String START_MBEAN_SERVER_METHOD = "startMBeanServer"; //$NON-NLS-1$
	private static final String MBEAN_OBJECT_NAME = "IBM:type=HCMBeanServer"; //$NON-NLS-1$
	// JMX URL template, expects five parameters, in order:
	// protocol, host, port, registry host and registry port
	public static final String JMX_URL_TEMPLATE = "service:jmx:{0}://{1}:{2}/jndi/rmi://{3}:{4}/jmxrmi"; //$NON-NLS-1$
	private static final String JMX_REMOTE_X_ACCESS_FILE = "jmx.remote.x.access.file"; //$NON-NLS-1$
	private static final String JMX_REMOTE_X_PASSWORD_FILE = "jmx.remote.x.password.file"; //$NON-NLS-1$
	
	/**
	 * Limits the port search in createJMXConnector: after a failure at a port above getStartPort()
	 * + MAX_PORTS_TO_TRY, no further port is tried.
	 */
	private static final int MAX_PORTS_TO_TRY = 100;
	private static final int MILLISECONDS_IN_A_SECOND = 1000;
	/**
	 * Stays -1 until startAgent copies in the starter thread's result, which is either the bound
	 * port, 0 for in-process, or a negative error code.
	 */
	private int port = -1;
	private int pid = 0;
	private String className = this.getClass().getName();
	/**
	 * Set only when the builder property was present, so the restore step in startMBeanServer runs
	 * only for a property that existed.
	 */
	private boolean jmxBuilderSet = false;
	private HealthCenterOptionHandler handler;
	private Logger logger;
	private final NetworkAddressFinder networkAddressFinder;
	/**
	 * Written by createJMXConnector on the starter thread and read by startAgent after join()
	 * returns, so startAgent sees the final value.
	 */
	private boolean useSSL = false;

	
	// Error codes
	private static final int ERROR_CODE_GENERIC_JMX_STARTUP_FAILURE = -1;
	/**
	 * Each error code is negative, so callers can tell it apart from a real port, which is
	 * positive, and from 0, which means in-process with no listener.
	 */
	private static final int ERROR_CODE_MISSING_SSLPARM = -2;
	private static final int ERROR_CODE_TRIED_ALL_PORT_IN_RANGE = -3;
	private static final int ERROR_CODE_BEAN_REGISTRATION_FAILED = -4;
	private static final int ERROR_CODE_BAD_AUTHENTICATION_FILE = -5;
	private static final int ERROR_CODE_SSL_KEYSTORE_NOT_FOUND = -6;

	
	static {
		// Runs when the class is initialised, so the native library is in place before any
		// HealthCenter MBean is created.
		loadNativeLibrary();
	}

	/**
	 * Walks the thread's current stack and reports true if any frame belongs to the CORBA
	 * KeepAlive class; blockUntilNoThreadsRemain uses this to skip such threads instead of joining
	 * them.
	 */
	private boolean isCORBAKeepAlive( Thread t ) {
		boolean isKeepAliveThread = false;

		StackTraceElement[] stack = t.getStackTrace();

		for (int i = 0 ; i < stack.length ; i++ ) {
			if ( "com.ibm.CORBA.iiop.KeepAlive".equals(stack[i].getClassName()) ) { //$NON-NLS-1$ 
				isKeepAliveThread = true;
				break;
			}
		}
		
		return isKeepAliveThread;
	}

	
	public static void main(String[] args) {
		// The stream redirection is called reflectively, so the class needs to exist only when the
		// jzos.launcher property is set; any failure is reported on stderr and startup carries on.
		if (null != System.getProperty("jzos.launcher")) { //$NON-NLS-1$
			try {
				Class<?> zutil = Class.forName("com.ibm.jzos.ZUtil"); //$NON-NLS-1$
				
				zutil.getMethod("redirectStandardStreams").invoke(null); //$NON-NLS-1$
			} catch (Exception e) {
				System.err.println(
					"jzos.launcher specified but com.ibm.jzos.ZUtil.redirectStandardStreams() not invoked");
				System.err.println(
					"stdout/stderr redirection to JZOS datasets not performed");
				e.printStackTrace();
			}
		}
		
		HealthCenterOptionHandler h = new HealthCenterOptionHandler(args);
		HCLaunchMBean hcMBean = new HCLaunchMBean(h);
		
		DataCollectionLevel dataCollectionLevel = h.getDataCollectionLevel();
		EventCollectionLevel eventCollectionLevel = h.getEventCollectionLevel();
		
		// The event level is checked first, so a JAVACORE event level wins over any data
		// collection level; after that, HEADLESS is checked, and every other level except NONE
		// starts the JMX agent.
		if( (null != eventCollectionLevel) && (eventCollectionLevel.ordinal() == EventCollectionLevel.JAVACORE.ordinal()) ) {
			JavacoreAgent agent = new JavacoreAgent(h);
			agent.run();
		} else if( dataCollectionLevel.ordinal() == DataCollectionLevel.HEADLESS.ordinal() ) {
			new HeadlessAgent(h).run();
		} else if( dataCollectionLevel.ordinal() != DataCollectionLevel.NONE.ordinal() ) {
			int agentPort;
			
			// The returned value can be a negative error code; it is still stored on the handler,
			// and the running property is set either way.
			agentPort = hcMBean.startAgent();
			h.setAgentPort(agentPort);
			
			System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		} 
	}
	
	public HCLaunchMBean(HealthCenterOptionHandler h) {
		handler = h;

		pid = h.getPid();
		
		// logger is always null at this point in a new instance, so logging is always set up here,
		// with the PID recorded first.
		if (null == logger) {
			// Set the PID in AgentLogFactory before setting up logging
			AgentLogFactory.setPid(pid);
			logger = AgentLogFactory.setUpLogging(this.getClass()); 
		}
		
		networkAddressFinder = new NetworkAddressFinder();
		
		String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.agent.version"), "99.99.99.29991231"); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info( msg );
	}

	/**
	 * Runs startMBeanServer on its own named thread, which first sleeps for the configured start
	 * delay, then blocks the caller until that thread ends. The result is returned as a port or an
	 * error code.
	 */
	public int startAgent() {
		logger.fine("Starting Health Center agent initialization."); //$NON-NLS-1$

		JmxStarterThread jmxStarterThread = new JmxStarterThread(
			Messages.getString("HCLaunchMBean.jmx.starter.thread.name"), pid); //$NON-NLS-1$
		
		logger.fine("Starting MBean starter thread."); //$NON-NLS-1$
		jmxStarterThread.start();
		
		// join() is retried after an interruption, so this method never returns before the starter
		// thread has set its port.
		while (jmxStarterThread.isAlive()) {
			try {			
				jmxStarterThread.join();
			} catch (Exception e) {
				logger.fine("Interrupted joining Agent starter thread"); //$NON-NLS-1$
			}
		}
		
		port = jmxStarterThread.getPort();
		
		// A negative result is logged only as a generic failure; the specific cause was already
		// logged inside createJMXConnector or startMBeanServer.
		if (port < 0) {
			logger.info(Messages.getString("HCLaunchMBean.agent.did.not.start.correctly"));			 //$NON-NLS-1$
		} else {
			DataCollectionLevel dataCollectionLevel = handler.getDataCollectionLevel();

			if( dataCollectionLevel.ordinal() == DataCollectionLevel.OFF.ordinal() ) {
				logger.info(Messages.getString("HCLaunchMBean.agent.pseudo.lateattach")); //$NON-NLS-1$
			}

			if( dataCollectionLevel.ordinal() == DataCollectionLevel.INPROCESS.ordinal() ) {
				logger.info(Messages.getString("HCLaunchMBean.agent.inprocess")); //$NON-NLS-1$
			}
			
			if (useSSL) {
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.agent.started.ssl"), Integer.toString(port)); //$NON-NLS-1$ //$NON-NLS-2$
				logger.info(msg);
			} else {
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.agent.started"), Integer.toString(port)); //$NON-NLS-1$ //$NON-NLS-2$
				logger.info(msg);
			}
		}
		
		return port;
	}

	
    /**
     * The port parameter is passed to createJMXConnector as its first port to try. The reg
     * variable stays null here and is handed on so that later recursive calls can clean it up.
     */
    public int startMBeanServer(int port, int pid) {
		logger.entering(className, START_MBEAN_SERVER_METHOD);
		boolean isBuilderPropertyLoadable = true;
		String csBuilderProperty = null;
		MBeanServer mbs;
		Registry reg = null;
		
		// When the configured builder class cannot be loaded, the property is cleared so that
		// creating or fetching the MBean server does not fail on it. The original value is put
		// back afterwards.
		if( handler.isTryOverrideBuilder() ) {
			// Check the configured JMX builder property
			csBuilderProperty = System.getProperty("javax.management.builder.initial"); //$NON-NLS-1$
			logger.config(MessageFormat.format(Messages.getString("HCLaunchMBean.original.builder"), csBuilderProperty)); //$NON-NLS-1$

			if (csBuilderProperty != null) {
				jmxBuilderSet = true;
				
				// Verify that the builder class exists, but don't instantiate it
				try {
					// Class.forName throws ClassNotFoundException for a missing class, which is
					// the only signal used to decide whether the builder is loadable.
					Class.forName( csBuilderProperty );
				} catch( ClassNotFoundException cfe ) {
					// Builder class can't be loaded, clear the builder property
					isBuilderPropertyLoadable = false;

					logger.fine("Clearing builder"); //$NON-NLS-1$
					
					System.clearProperty("javax.management.builder.initial"); //$NON-NLS-1$
				}
				
				if( isBuilderPropertyLoadable ) {
					String temp = MessageFormat.format("Loaded class {0} OK", csBuilderProperty); //$NON-NLS-1$
					logger.fine( temp );
				}
			}
		}

		// The MBean is registered either with the JVM-wide platform server or with a newly created
		// private server, as the handler option chooses.
		if (handler.isUsePlatformMBeanServer()) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Getting platform MBean server"); //$NON-NLS-1$			

			mbs = ManagementFactory.getPlatformMBeanServer();
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Creating a new MBean server"); //$NON-NLS-1$			

			mbs = MBeanServerFactory.createMBeanServer();
		}
		
		logger.fine(
			MessageFormat.format("MBean server: {0}", mbs)); //$NON-NLS-1$		

		if( jmxBuilderSet && !isBuilderPropertyLoadable ) {
			if (logger.isLoggable(Level.FINE))
				logger.fine(
					MessageFormat.format("Restoring builder to {0}", csBuilderProperty)); //$NON-NLS-1$
			
			// The original builder value is put back only after the MBean server exists, so later
			// code in the JVM still sees the property as it was configured.
			System.setProperty("javax.management.builder.initial", csBuilderProperty);			 //$NON-NLS-1$
		}
		
		logger.fine( 
				MessageFormat.format("Registering our MBean (PID: {0})", Integer.toString(pid))); //$NON-NLS-1$
		
		// Register our MBean
		try {
			// Any Throwable during registration, such as a name already registered under this
			// ObjectName, ends startup with error code -4 before any network port is opened.
			mbs.registerMBean(new HealthCenter(pid, handler), new ObjectName(MBEAN_OBJECT_NAME));
		} catch (Throwable e) {
			logger.log(Level.SEVERE, Messages.getString("HCLaunchMBean.agent.did.not.start"), e); //$NON-NLS-1$
			e.printStackTrace();
			return ERROR_CODE_BEAN_REGISTRATION_FAILED;
		}
		
		// In-process collection returns 0 and creates no registry or connector, so no remote
		// client can connect.
		if( handler.getDataCollectionLevel().ordinal() == DataCollectionLevel.INPROCESS.ordinal() ) {
			// Don't listen for any remote connections
			return 0;
		} else {
			// Create a JMX Connector
			return createJMXConnector( port, reg, mbs );
		}
    }
	
	/**
	 * Tries to bind at port, and on a registry failure calls itself with port + 1. Each call
	 * builds a fresh environment map and repeats the SSL and address checks. Returns the bound
	 * port or a negative error code.
	 */
	private int createJMXConnector(int port, Registry reg, MBeanServer mbs) {
		ensureNetworkAddressIsSensible();
		if (logger.isLoggable(Level.FINE)) 
			logger.fine("Initialize the environment map"); //$NON-NLS-1$
	
		Map<String, Object> env = new HashMap<String, Object>();
		String sKeystore = handler.getSslKeystore();
		String sKeystorePass = handler.getSslKeystorePassword();
		String sKeystorePrivatePass = handler.getSslKeystoreCertificatePassword();
		String sTruststore = handler.getSslTruststore();
		String sTruststorePass = handler.getSslTruststorePassword();
		String sTruststorePrivatePass = handler.getSslTruststoreCertificatePassword();
		
		// Sanity checks to ensure all SSL options are provided		
		if (! ( (null==sKeystore) && (null==sKeystorePass) ) ) {
			// SSL is configured only when the keystore or its password is supplied; both must be
			// present, otherwise it returns -2 and no registry is created.
			boolean missingParm = false;
			
			if (null==sKeystore) {
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.bad.ssl.definition.missing.parameter"), "com.ibm.java.diagnostics.healthcenter.agent.ssl.keyStore"); //$NON-NLS-1$ //$NON-NLS-2$
				logger.warning(msg);
				missingParm = true;
			}
			
			if (null==sKeystorePass) {
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.bad.ssl.definition.missing.parameter"), "com.ibm.java.diagnostics.healthcenter.agent.ssl.keyStorePassword"); //$NON-NLS-1$ //$NON-NLS-2$
				logger.warning(msg);
				missingParm = true;
			}
			
			if (missingParm) {
				return ERROR_CODE_MISSING_SSLPARM;
			} else {
				useSSL = true;
			}
			
			// A missing keystore file, or a truststore file that differs from the keystore and is
			// missing, clears useSSL and returns -6.
			if (!(new File(sKeystore)).exists()) {
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.bad.ssl.definition.keystore.not.found"), sKeystore); //$NON-NLS-1$
				logger.warning(msg);
				useSSL = false;
			}
			
			if (!sKeystore.equals(sTruststore) && !(new File(sTruststore)).exists()) {
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.bad.ssl.definition.keystore.not.found"), sTruststore); //$NON-NLS-1$
				logger.warning(msg);
				useSSL = false;
			}
			
			if (!useSSL) {
				return ERROR_CODE_SSL_KEYSTORE_NOT_FOUND;
			}
		}
		
		try {
			// The truststore values are handed to the socket factory class before the factories
			// are built; the server factory gets the keystore values directly.
			if (useSSL) {
				HCSslSocketFactory.setSSLValues(sTruststore, sTruststorePass, sTruststorePrivatePass);
				
				RMIClientSocketFactory csf = new HCSslRMIClientSocketFactory();
				RMIServerSocketFactory ssf = new HCSslRMIServerSocketFactory(sKeystore, sKeystorePass, sKeystorePrivatePass);
				
				logger.fine(MessageFormat.format("Creating RMI registry on port {0} using SSL", Integer.toString(port))); //$NON-NLS-1$ //$NON-NLS-2$

				// Create the RMI Registry using SSL and handcrafted SSLSocket-based RMI client/server socket factories
				reg = LocateRegistry.createRegistry(
						port,
						csf,  
						ssf );

				// The same client and server factories are given to the connector server and to
				// the JNDI RMI lookup, so registry and connector traffic use the same SSL sockets.
				env.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, csf);
				env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, ssf);
				env.put("com.sun.jndi.rmi.factory.socket", csf); //$NON-NLS-1$
				
			} else {
				logger.fine(MessageFormat.format("Creating RMI registry on port {0}", Integer.toString(port))); //$NON-NLS-1$ //$NON-NLS-2$
				// Use default (insecure) socket factories
				reg = LocateRegistry.createRegistry(port);
			}
		} catch (Exception e) {
			String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.failed.to.create.rmi.registry"), Integer.toString(port), e.toString()); //$NON-NLS-1$
		    
		   	// The partly exported registry from this attempt is removed before retrying, so a
		   	// failed port does not stay bound.
		   	try {
		    	UnicastRemoteObject.unexportObject(reg, true);
		    }
		    catch( NoSuchObjectException nsoe ) {
		    	// Trying to cleanup, if we can't that's ok
		    }
		    
		   	logger.log(Level.WARNING, msg);
			
			// For example, with start port 1972 a failure at 2072 still retries at 2073, and a
			// failure at 2073 returns -3, so at most 102 ports are tried.
			if (port > (handler.getStartPort() + MAX_PORTS_TO_TRY)) {
				return ERROR_CODE_TRIED_ALL_PORT_IN_RANGE;
			} else {
				// recurse until we find a working port
				int nextport = port + 1;
				return createJMXConnector(nextport, reg, mbs);
			}
		}
		
		logger.fine(MessageFormat.format("RMI registry created on port {0}", Integer.toString(port))); //$NON-NLS-1$ //$NON-NLS-2$

		boolean useAuth = false;
		
		String autheFile = handler.getAutheFile();
		String authoFile = handler.getAuthoFile();
		
		// Authentication is enabled only when both file options are set; if either is null, the
		// connector starts without authentication. If both are set but either file is missing, it
		// returns -5.
		if (null != autheFile && null != authoFile) {
			if ((new File(autheFile)).exists() && (new File(authoFile)).exists()) {
				env.put(JMX_REMOTE_X_PASSWORD_FILE, autheFile);
				env.put(JMX_REMOTE_X_ACCESS_FILE, authoFile);
				useAuth = true;
			} else {
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.bad.authentication.file"), autheFile, authoFile); //$NON-NLS-1$
				logger.warning(msg);
				return ERROR_CODE_BAD_AUTHENTICATION_FILE;
			}
		}

		// The connector server uses this initial context factory when it binds its stub under the
		// jndi part of the service URL.
		env.put(Context.INITIAL_CONTEXT_FACTORY, HCInitialContextFactory.class.getName());
		if (logger.isLoggable(Level.FINE)) 
			logger.fine("Creating an RMI connector server"); //$NON-NLS-1$
		
		try {

            // Create the JMX Service URL
            String actualIP;
            
            // When the default address is judged unreliable, the URL host comes from the network
            // address finder, falling back to the local host name if that returns null.
            if(networkAddressFinder.defaultAddressIsUnreliable()){
                actualIP = networkAddressFinder.getLocalAddress();
                
            	if (actualIP == null) {
            		actualIP = InetAddress.getLocalHost().getHostName();
            	}
            } else {
            	actualIP = InetAddress.getLocalHost().getHostName();
            }
                
        	String sPort = Integer.toString(port);

        	String serverType = handler.getTransportType().getJMXType();


        	String originalIIOPPort = null;
			// For IIOP, the listener port property is set for the length of cs.start() only.
			// setProperty returns the previous value, which is kept so it can be restored
			// afterwards.
			if( handler.getTransportType() == TransportType.IIOP ) {
        		String agentIIOPPort = handler.getAgentIIOPPort(); 

        		// Do our best to preserve original iiop port if it populated and the user wants to chose
        		if( null != ( agentIIOPPort ) ) {
            		originalIIOPPort = System.setProperty("com.ibm.CORBA.ListenerPort", agentIIOPPort); //$NON-NLS-1$
					logger.info(
							MessageFormat.format(Messages.getString("HCLaunchMBean.iiop.port.specified"), agentIIOPPort));//$NON-NLS-1$
        		} else {
        			//Explain why IIOP Protocol will not be used
					logger.info(
						MessageFormat.format(Messages.getString("HCLaunchMBean.iiop.port.not.specified"), "com.ibm.java.diagnostics.healthcenter.agent.iiop.port"));//$NON-NLS-1$ //$NON-NLS-2$
        		}
        	}
        	
        	// Use actualIP for both registry AND connector server ports.
            JMXServiceURL address = new JMXServiceURL(MessageFormat.format(JMX_URL_TEMPLATE, serverType, actualIP, sPort, actualIP, sPort));

            // Create a JMX connector server instance.
            JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(address, env, mbs);

    		if (logger.isLoggable(Level.FINE)) 
    			logger.fine(MessageFormat.format("Starting the RMI connector server ({0})", address)); //$NON-NLS-1$

            // Start the connector server
            // (if we're an IIOP agent, we need to reset the original
            // listener port after this is done.)
    		cs.start();

    		
			// If no listener port was set before, the property is cleared; otherwise the earlier
			// value is written back.
			if( handler.getTransportType() == TransportType.IIOP ) {
				if( null == originalIIOPPort ) {
					System.clearProperty("com.ibm.CORBA.ListenerPort"); //$NON-NLS-1$
				} else {
					System.setProperty("com.ibm.CORBA.ListenerPort", originalIIOPPort); //$NON-NLS-1$
				}
			}
            
            // Create the stop-on-exit thread.
            StopJMXConnectorThread cst = new StopJMXConnectorThread(cs);
            
            // The stop thread is a daemon and waits in the background, so the connector is stopped
            // only after the application's own threads finish.
            cst.start();

            String auth = useAuth ? "with" : "without"; //$NON-NLS-1$ //$NON-NLS-2$ 
            
			logger.fine(MessageFormat.format("RMI connector server started {0} authentication.", auth)); //$NON-NLS-1$
        }
        catch (Throwable t) {
        	// Any failure while building or starting the connector unexports the registry bound
        	// above and returns -1.
        	try {
        		UnicastRemoteObject.unexportObject(reg, true);
        	}
        	catch( NoSuchObjectException nsoe ) {
        		// Don't worry about this, we're about to leave
        	}
        	
        	// Log the problem
			logger.log(Level.SEVERE, Messages.getString("HCLaunchMBean.agent.failed.to.start"), t); //$NON-NLS-1$
			
			return ERROR_CODE_GENERIC_JMX_STARTUP_FAILURE;
        }
        
        return port;
	}

	/**
	 * When the default address is unreliable, it sets the host property for the active transport
	 * to the address the finder found. It does so only if that property is not already set and an
	 * address was found. The warning shows both the chosen address and the local host's own
	 * address.
	 */
	private void ensureNetworkAddressIsSensible() {
		if(networkAddressFinder.defaultAddressIsUnreliable()){
			String localAddress = networkAddressFinder.getLocalAddress();
			String localHost = null;
			try {
				localHost = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				localHost = Messages.getString("HCLaunchMBean.unknown.host");
			}
			
			// java.rmi.server.hostname is the host that RMI writes into exported stubs, so setting
			// it makes remote clients connect back to the chosen address.
			if( handler.getTransportType() == TransportType.JRMP && System.getProperty("java.rmi.server.hostname") == null && localAddress != null){  
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.overriding.network.address.warning"), 
						localAddress, localHost, "java.rmi.server.hostname");
				logger.warning(msg);
				System.setProperty("java.rmi.server.hostname", localAddress);
			}
			
			if( handler.getTransportType() == TransportType.IIOP && System.getProperty("com.ibm.CORBA.LocalHost") == null && localAddress != null){
				String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.overriding.orb.network.address.warning"), 
						localAddress, localHost, "com.ibm.CORBA.LocalHost");
				logger.warning(msg);
				System.setProperty("com.ibm.CORBA.LocalHost", localAddress);
			}
		}
	}

    /**
     * Looks up the registry on the given port and unexports it. Returns false, and logs a warning,
     * if any Throwable occurs.
     */
    public boolean stopMBeanServer(int port) {
    	boolean stopped = false;

    	try {
    		stopped = UnicastRemoteObject.unexportObject(LocateRegistry.getRegistry(port), true);
    	}
    	catch (Throwable e) {
    		String msg = MessageFormat.format(Messages.getString("HCLaunchMBean.failed.to.stop.registry"), port, e.toString()); //$NON-NLS-1$
    		logger.log(Level.WARNING, msg);
    	}

    	return stopped;
    }

    /**
     * Loads the native library in up to three steps, stopping at the first that works. First,
     * HealthCenter.isLoaded() is called; an UnsatisfiedLinkError from it means the library is not
     * available yet. Next, it scans the directory named by the agent path property. Last, it calls
     * System.loadLibrary, and a final failure only prints a message.
     */
    private static void loadNativeLibrary() {
		try {
			HealthCenter.isLoaded();
		} catch( UnsatisfiedLinkError ule ) {
			String agentPath = System.getProperty("com.ibm.system.agent.path");  //$NON-NLS-1$
			try {
				if( null != agentPath ) {
					File f = new File(agentPath);
					if( null != f ) {
						// listFiles returns null when the path is not a readable directory, which
						// the null check below handles. If both file names are present, which one
						// comes first is not fixed.
						File[] contents = f.listFiles( new FilenameFilter() {
							public boolean accept(File dir, String name) {
								if (name.equals("healthcenter.dll") || name.equals("libhealthcenter.so")) { //$NON-NLS-1$ //$NON-NLS-2$
									return true;
								} else {
									return false;
								}
							}});

						if( (null != contents) && (contents.length > 0 )  ) {
							System.load(contents[0].getAbsolutePath());
						}
					} 
				}

				// The check is repeated so that a failed load from the agent path, or a missing
				// path, falls through to System.loadLibrary.
				HealthCenter.isLoaded();
			} catch( UnsatisfiedLinkError ule2 ) {
				try {
					System.loadLibrary("healthcenter"); //$NON-NLS-1$
				} catch( UnsatisfiedLinkError ule3 ) {
					System.err.println(Messages.getString("HCLaunchMBean.native.load.failed")); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Runs the MBean server startup off the caller's thread, after an optional delay, and keeps
	 * the result in port for startAgent to read after join().
	 */
	private class JmxStarterThread extends Thread {
		protected int port = -1;
		protected int pid = 0;
		
		public JmxStarterThread(String name, int pid) {
			super(name);
			this.pid = pid;
		}
		
		public int getPort() {
			return port;
		}
		
		/**
		 * The delay is given in seconds, e.g. 5 gives a 5000 ms sleep. An interruption cuts the
		 * delay short, and startup still goes ahead.
		 */
		public void run() {
			int startDelay = handler.getStartDelaySeconds();
			
			if (startDelay > 0) {
				try {
					Thread.sleep(startDelay * MILLISECONDS_IN_A_SECOND);
				} catch (Exception e) {
					logger.fine(
						MessageFormat.format(Messages.getString("HCLaunchMBean.thread.interrupted"), this.getName())); //$NON-NLS-1$
				}
			}
			logger.fine("Calling startMBeanServer"); //$NON-NLS-1$
			// The search always starts at the handler's configured start port.
			port = startMBeanServer(handler.getStartPort(), pid);
			logger.fine("startMBeanServer returned"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Keeps a JMX connector server open until the application's other non-daemon threads have
	 * finished, then stops it unless the keep-alive option is set.
	 */
	public class StopJMXConnectorThread extends Thread {
		private final JMXConnectorServer cs;
		
		public StopJMXConnectorThread(JMXConnectorServer cs) {
			super(Messages.getString("HCLaunchMBean.thread.name"));
			this.cs = cs;
			// As a daemon thread, it does not keep the JVM alive while it waits.
			setDaemon(true);
		}

		
		public void run() {
			stopJMXConnectorOnceNoThreadsRemain();
		}

		
		private void stopJMXConnectorOnceNoThreadsRemain() {
			blockUntilNoThreadsRemain();
			
			// With keep-alive set, the connector is left running after the other threads end.
			if (!handler.isKeepAlive()) {
				try {
					String temp = Messages.getString("HCLaunchMBean.stopping.jmx.connector.server");  
					logger.log(Level.FINE, temp);
					
					// Stop the connector server
					cs.stop();
				}
				catch (Throwable t) {
					String temp = Messages.getString("HCLaunchMBean.problem.stopping.server");  			
					logger.log(Level.WARNING, temp, t);
				} 
				finally {
					// stop() is called a second time whether or not the first call succeeded; if
					// this second call throws, the JVM exits with status -1.
					try {
						cs.stop();
					} catch (Throwable t) {
						System.exit(ERROR_CODE_GENERIC_JMX_STARTUP_FAILURE);
					}
				}
			}
		}


		/**
		 * Joins every live non-daemon thread except RMI Reaper, DestroyJavaVM and CORBA keep-alive
		 * threads, which would never end. After any join, it enumerates the threads again, because
		 * new threads may have started in the meantime.
		 */
		private void blockUntilNoThreadsRemain() {
			boolean restart = true;
			
			while (restart) {
				restart = false;
				// The array is sized from the active count taken before enumerate(). If the count
				// is higher afterwards, some threads may not have fit in the array, so the loop
				// runs again.
				Thread[] threads = new Thread[Thread.activeCount()];
				Thread.enumerate(threads);
				
				if (Thread.activeCount() > threads.length) {
					restart = true;
				}
				
				
				for (Thread thread : threads) {
					if (null != thread && thread.isAlive() && !thread.isDaemon()) {
						if (thread.getName().startsWith("RMI Reaper") || //$NON-NLS-1$
							// also HotSpot's "DestroyJavaVM", which waits for the RMI Reaper: joining it never returns
							thread.getName().startsWith("DestroyJavaVM") || //$NON-NLS-1$
							isCORBAKeepAlive( thread ) 							
							) {
							continue;
						}
						// Found an alive thread, await its completion (will restart enumerate)
						restart = true;
						try {
							logger.fine("blockUntilNoThreadsRemain() Joining " + thread.getName()); //$NON-NLS-1$							
							// join() blocks until that thread ends; an interruption is ignored,
							// and the enumeration is repeated because restart is already true.
							thread.join();
						} catch (InterruptedException e) {}
					}
				}
			}
	    }
	}
}
