package com.ibm.java.diagnostics.healthcenter.api.factory;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCLaunchMBean;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;
import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterJMXException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterPreferences;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterSSLException;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDefaultPreferences;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterImpl;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataFactoryImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Creates a {@link HealthCenter} object that provides access to Health Center data
 * for either the current JVM, a JVM running on a different port, another system,
 * or a Health Center recording file.
 */

public class HealthCenterFactory {

	private static long memoryRestrictionSize = HealthCenterDefaultPreferences.getDefaultMaxMemoryUse();
	private static boolean memoryRestrictionEnabled = HealthCenterDefaultPreferences.getDefaultMemoryRestrictionEnabled();

	/**
	 * Initialises an in-process connection to the current JVM.
	 * No parameters are required I.e. Health Center always connects to the local single system
	 * @return A {@link HealthCenter} object representing the connection
	 */

	private static HealthCenter localConnect() throws HealthCenterException {
		ConnectionDataFactoryImpl connectionFactory;
		
		// Boolean.getBoolean is true only when the system property is set to "true" (any case).
		// The in-process agent is started only when it is not already marked as running.
		if (!Boolean.getBoolean("com.ibm.java.diagnostics.healthcenter.running")) {
			loadAgent();
		}

		MarshallerImpl marshaller = new MarshallerImpl();
		HealthCenterPreferences preferences = new HealthCenterPreferences();
		ConnectionDataBuilder connection = null;

		// The stored size is in MB and is scaled to bytes here: 100 MB becomes 100 * 1024 * 1024 =
		// 104,857,600. The multiplication is done in long. A later setter call only affects
		// connections made after it.
		preferences.setMemoryRestriction(memoryRestrictionSize * 1024 * 1024);
		preferences.setMemoryRestictionEnabled(memoryRestrictionEnabled);

		connectionFactory = new ConnectionDataFactoryImpl();
		connection = connectionFactory.createConnectionData();

		if (!connection.connect(marshaller)) {
			throw new HealthCenterException(Messages.getString("HealthCenterFactory.cannot.connect.inprocess"));
		}
		
		return new HealthCenterImpl(marshaller, preferences);
	}

	private static void loadAgent() {
		HealthCenterOptionHandler optionHandler = new HealthCenterOptionHandler(new String[]{});
		// The collection level must be set before the option handler is passed to HCLaunchMBean.
		optionHandler.setDataCollectionLevel(DataCollectionLevel.INPROCESS);

		HCLaunchMBean hcLaunch = new HCLaunchMBean(optionHandler);
		hcLaunch.startMBeanServer(0, 0);
	}
	
	/**
	 * Initialises a connection to a Health Center file of the location and filename
	 * specified.
	 * @param file The File object containing the location 
	 * of a HealthCenter recording.
	 * @return A {@link HealthCenter} object representing the connection
	 * @throws FileNotFoundException if the specified file does not exist or is not a file.
	 */

    public static HealthCenter connect(File file) throws HealthCenterException, FileNotFoundException
    {
    	MarshallerImpl marshaller = new MarshallerImpl();
    	ConnectionDataBuilder connection = null;
    	HealthCenterPreferences preferences = new HealthCenterPreferences();

        // A directory or a missing path is rejected before any preferences or connection objects
        // are created.
        if(!file.exists() || !file.isFile()) {
            throw new FileNotFoundException(file.toString());
        }

        preferences.setMemoryRestriction(memoryRestrictionSize * 1024 * 1024);
        preferences.setMemoryRestictionEnabled(memoryRestrictionEnabled);
        
		ConnectionDataFactoryImpl factory = new ConnectionDataFactoryImpl();
		connection = factory.createConnectionData(file);
		preferences.isMemoryRestictionEnabled();
		
		if(!connection.connect(marshaller)) {
			throw new HealthCenterException();
		}
		
		// Loading a file always takes at least five seconds: a fixed wait, then polling every two
		// seconds until the marshaller queue drains. An interrupt during any wait becomes a
		// HealthCenterException with no message.
		try {
			Thread.sleep(5000);
		} catch (InterruptedException ignored) {
			throw new HealthCenterException();
		}
		
		// wait for the queued file data to be processed before and after post-processing
	    while (!marshaller.isQueueEmpty()) {
	    	try {
				Thread.sleep(2000);
			} catch (InterruptedException ignored) {
				throw new HealthCenterException();
			}		    
	    }

	    // Post-processing starts only after the raw file data has been fully drained. The queue is
	    // drained again afterwards so that the returned HealthCenter sees the post-processed data.
	    marshaller.triggerPostProcess();
		
	    while (!marshaller.isQueueEmpty()) {
	    	try {
				Thread.sleep(2000);
			} catch (InterruptedException ignored) {
				throw new HealthCenterException();
			}		    
	    }
	    
		return new HealthCenterImpl(marshaller, preferences);
    }
		
	/**
	 * Initialises a connection to the specified {@link ConnectionProperties}.
	 * A port of 0 connects in-process to the current JVM.
	 * @param connectionProperties A fully formed ConnectionProperties object
	 * @return A {@link HealthCenter} object representing the connection
	 * @throws HealthCenterJMXException 
	 * @throws HealthCenterSSLException 
	 */

	public static HealthCenter connect(ConnectionProperties connectionProperties) throws HealthCenterException, HealthCenterJMXException, HealthCenterSSLException {
		// A null argument falls through to the two-argument form, which throws
		// HealthCenterException. Otherwise the TCP/IP agent is allowed by default.
		if (connectionProperties != null && connectionProperties.getPort() == 0) {
			return localConnect();
		}
			
		return connect(connectionProperties, true);
	}
	
	/**
	 * Initialises a connection to the specified {@link ConnectionProperties}.
	 * A port of 0 connects in-process to the current JVM.
	 * @param connectionProperties A fully formed ConnectionProperties object
	 * @param useTCPIPAgentIfAvailable whether the TCP/IP agent may be used when available
	 * @return A {@link HealthCenter} object representing the connection
	 * @throws HealthCenterJMXException 
	 * @throws HealthCenterSSLException 
	 * @throws HealthCenterException 
	 */
	
	public static HealthCenter connect(ConnectionProperties connectionProperties, boolean useTCPIPAgentIfAvailable) throws HealthCenterException, HealthCenterJMXException, HealthCenterSSLException {

		MarshallerImpl marshaller = new MarshallerImpl();
		ConnectionDataBuilder connection = null;
		HealthCenterPreferences preferences = new HealthCenterPreferences();

		if (connectionProperties != null) {
			
			if (connectionProperties.getPort() == 0) {
				return localConnect();
			}
			
			com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties newProperties = null;
			try {
				newProperties = new com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties(connectionProperties.getHostname(), connectionProperties.getPort(), useTCPIPAgentIfAvailable);
			} catch (JavaDiagnosticsException e) {
				throw new HealthCenterException(e.toString());
			}

			if (newProperties != null) {

				preferences.setMemoryRestriction(memoryRestrictionSize * 1024 * 1024);
				preferences.setMemoryRestictionEnabled(memoryRestrictionEnabled);
				
				// JMX and SSL settings must be copied before the connection data is created from
				// newProperties.
				HealthCenterFactory.initialise(connectionProperties, newProperties);
				ConnectionDataFactoryImpl factory = new ConnectionDataFactoryImpl();
				
				try {
					
					// A NullPointerException while building the connection data is reported as a
					// general connection failure.
					try {
						connection = factory.createConnectionData(newProperties);
					} catch (NullPointerException e) {
						String errorMessage = Messages.getString("HealthCenterFactory_connection_failed");
						throw new HealthCenterException(errorMessage);
					}

					if (!connection.connect(marshaller)) {
						// work out whether authentication caused the failure
						JMXAgentConnectionManager connections = new JMXAgentConnectionManager(newProperties);
						JMXAgentConnection agentConnection = null;

						try {
							agentConnection = connections.getHealthCenterAgentForPort(newProperties.getPort());
							
							if (agentConnection != null && agentConnection.isSecurityEnabled()) {
								String errorMessage = MessageFormat.format(Messages.getString("HealthCenterFactory_jmx_auth_required"), newProperties.getDisplayableHostName(), newProperties.getPort());
								throw new HealthCenterJMXException(errorMessage);
							} else if (agentConnection != null && agentConnection.isSSLProbablyUsed()) {
								String errorMessage = MessageFormat.format(Messages.getString("HealthCenterFactory_ssl_auth_required"), newProperties.getDisplayableHostName(), newProperties.getPort());
								throw new HealthCenterSSLException(errorMessage);
							}
						} catch (HealthCenterConnectionException e) {
							throw new HealthCenterException(e.toString());
						}
					}
				} catch (HealthCenterConnectionException e) {
					throw new HealthCenterException(e.toString());
				}
			}

			return new HealthCenterImpl(marshaller, preferences);

		} else {
			throw new HealthCenterException();
		}
	}

	private static void initialise(ConnectionProperties connectionProperties,
			com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties newProperties) {
		
		// Credentials and flags are copied only when enabled, so disabled options leave
		// newProperties at its own defaults.
		if (connectionProperties.isUseJXMAuth()) {
			newProperties.setAuthentication(connectionProperties.getJmxUsername(), connectionProperties.getJmxPassword());
			newProperties.setAuthenticationEnabled(connectionProperties.isUseJXMAuth());
		}
		
		if (connectionProperties.isUseSSLAuth()) {
			// A missing certificate password defaults to the truststore password. This writes into
			// the caller's ConnectionProperties, and it must happen before setSSLvalues reads it.
			if (connectionProperties.getSSLTruststoreCertificatePassword() == null) {
				connectionProperties.setSSLTruststoreCertificatePassword(connectionProperties.getSSLTruststorePassword());
			}
			
			newProperties.setSSLvalues(connectionProperties.getSSLTruststoreLocation(), connectionProperties.getSSLTruststorePassword(), connectionProperties.getSSLTruststoreCertificatePassword());
			newProperties.setSSLEnabled(connectionProperties.isUseSSLAuth());
		}
	}

	/**
	 * Scans the remote system for available Health Center ports.
	 * <p>
	 * The maximum amount of ports to look for can be specified, as well as whether to stop after the first port has been discovered.
	 * 
	 * @param startingConnection the principal connection properties object that will be used in the scanning process
	 * @param numberToScanFor the number of ports for the scan to look for
	 * @param stopAtFirstFound whether to finish scanning after the first port has been found
	 * @return an integer array of all port numbers that have been discovered
	 */
	public static int[] scanForPort(ConnectionProperties startingConnection, int numberToScanFor, boolean stopAtFirstFound)  throws HealthCenterException{
		
		ArrayList<Integer> availablePorts = new ArrayList<Integer>();
		com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties newStartingProperties = null;
		
		try {
			newStartingProperties = new com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties(startingConnection.getHostname(), startingConnection.getPort(), false);
		} catch (HealthCenterConnectionException e) {
			throw new HealthCenterException(e.toString());
		}
		
		// Probes numberToScanFor consecutive ports upward from the starting port. For example,
		// starting at 8000 with a count of 3 probes 8000, 8001 and 8002. A count of zero or less
		// returns an empty array.
		int jmxPort = startingConnection.getPort();
		
		if (newStartingProperties != null) {			
			JMXAgentConnectionManager connections = new JMXAgentConnectionManager(newStartingProperties);
			JMXAgentConnection currentJmxAgentConnection = null;
		
			for (int i = 0; i < numberToScanFor; i++) {
				try {
					currentJmxAgentConnection = connections.getHealthCenterAgentForPort(jmxPort);
				} catch (HealthCenterConnectionException e) {
					throw new HealthCenterException(e.toString());
				}
				
				if (currentJmxAgentConnection != null) {
					
					availablePorts.add(jmxPort);
				
					if (stopAtFirstFound) {
						break;
					}
				}
				jmxPort++;
			}
		}
		
		// Ports are returned in ascending order, the order in which they were probed.
		int[] primitivePorts = new int[availablePorts.size()];
		
		int count = 0;
		for (Integer integer : availablePorts) {
			primitivePorts[count] = integer;
			count++;
		}
		
		return primitivePorts;
	}
	
	/**
	 * @param memRestrictionSize the memoryRestrictionSize in MB
	 * @see HealthCenterFactory#memoryRestrictionSize
	 */
	public static void setMemoryRestrictionSize(long memRestrictionSize) {
		// The value is in MB and is only read when a connection is created, so existing
		// HealthCenter objects keep their earlier setting.
		memoryRestrictionSize = memRestrictionSize;
	}

	/**
	 * @param shouldRestrictMemUse whether or not the healthcenter api should attempt 
	 * to restrict memory use
	 * @see HealthCenterFactory#memoryRestrictionEnabled
	 */
	public static void setMemoryRestictionEnabled(boolean shouldRestrictMemUse) {
		memoryRestrictionEnabled = shouldRestrictMemUse;
	}
}
