/*
 * Builds HealthCenter objects that read monitoring data through a MarshallerImpl, from one of
 * three sources: an in-process agent (the no-argument connect, or port 0), a saved data file, or a
 * remote JMX or MQTT agent reached by host and port. Each connect path creates its own marshaller
 * and HealthCenterPreferences, connects a ConnectionDataBuilder to that marshaller, and wraps both
 * in a HealthCenterImpl. The two static memory settings are shared by all connect paths and read
 * when a connection is built, so the setters must be called before connecting. The scan methods
 * only probe for agents and return ports or descriptions, never a connection.
 */
package com.ibm.java.diagnostics.healthcenter.api.factory;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterJMXException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterPreferences;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterSSLException;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDefaultPreferences;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterImpl;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataFactoryImpl;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnectionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HealthCenterFactory {

	/**
	 * Held in megabytes: each connect path multiplies it by 1024 * 1024, so 512 becomes 536870912
	 * bytes; the long product overflows for values above Long.MAX_VALUE / 1048576.
	 */
	private static long memoryRestrictionSize = HealthCenterDefaultPreferences.getDefaultMaxMemoryUse();
	private static boolean memoryRestrictionEnabled = HealthCenterDefaultPreferences.getDefaultMemoryRestrictionEnabled();

	/**
	 * Shared by every in-process route (connect(), and port 0 in the ConnectionProperties
	 * overloads); unlike the file route it applies the static memory flag as set.
	 */
	private static HealthCenter localConnect() throws HealthCenterException {


		MarshallerImpl marshallerInstance = new MarshallerImpl();
		HealthCenterPreferences hcp = new HealthCenterPreferences();


		hcp.setMemoryRestriction(memoryRestrictionSize * (1024 * 1024));
		hcp.setMemoryRestictionEnabled(memoryRestrictionEnabled);


		boolean returnResult = false;

		// The no-argument factory call selects the in-process source, as opposed to the File or
		// ConnectionProperties overloads used elsewhere.
		ConnectionDataBuilder connection = (new ConnectionDataFactoryImpl()).createConnectionData();

		returnResult = connection.connect(marshallerInstance);

		//Check for INPROCESS servers

		if (!returnResult) {
			// A false result from connect() is the only failure signal here, so it is turned into
			// an exception rather than returning an unusable HealthCenterImpl.
			throw new HealthCenterException(Messages.getString("HealthCenterFactory.cannot.connect.inprocess"));
		}

		return new HealthCenterImpl(marshallerInstance, hcp);
	}

	/**
	 * Reads a saved data file and blocks until the marshaller has consumed it and finished
	 * post-processing, so the returned HealthCenterImpl already holds the file's data; the wait
	 * has no upper bound.
	 */
	public static HealthCenter connect(File filename) throws HealthCenterException, FileNotFoundException {

		boolean returnResult = false;

		// A missing path or a directory both end in FileNotFoundException carrying the path text.
		if (filename.exists() && filename.isFile()) {
			MarshallerImpl marshallerInstance = new MarshallerImpl();
			HealthCenterPreferences hcp = new HealthCenterPreferences();

			hcp.setMemoryRestriction(memoryRestrictionSize * (1024 * 1024));
			//Memory restriction is never enabled for offline connections
			hcp.setMemoryRestictionEnabled(false);

			ConnectionDataBuilder connection = (new ConnectionDataFactoryImpl()).createConnectionData(filename);

			hcp.isMemoryRestictionEnabled();

			returnResult = connection.connect(marshallerInstance);

			if (!returnResult) {
				throw new HealthCenterException();
			}

			// Give Health Centre time to start up.
			try {
				// Fixed 5000 ms pause before polling, so the marshaller has begun filling its
				// queue; an interrupt becomes a HealthCenterException with no message.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				throw new HealthCenterException();
			}
			//Wait for all data to have been read in from the file

			while (!marshallerInstance.isQueueEmpty()) {
				try {
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					throw new HealthCenterException();
				}
			}

			// Post-processing is triggered only after the raw file data has drained, then the
			// queue is drained a second time so its output is in place before returning.
			marshallerInstance.triggerPostProcess();
			// Give post-processing time to start.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				throw new HealthCenterException();
			}
			//Wait for the queue to drain again

			while (!marshallerInstance.isQueueEmpty()) {
				try {
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					throw new HealthCenterException();
				}
			}

			return new HealthCenterImpl(marshallerInstance, hcp);

		} else {
			throw new FileNotFoundException(filename.toString());
		}
	}

	/**
	 * The delay property is read in milliseconds, as Thread.sleep takes; "1500" waits 1.5 seconds,
	 * while zero, negative or unparsable values skip the wait and an interrupt ends it early
	 * without error.
	 */
	public static HealthCenter connect() throws HealthCenterException, HealthCenterJMXException, HealthCenterSSLException {
		//For InProcess connections, an optional start-up delay can be set through a system property
		try {
			int delayTime = Integer.parseInt(System.getProperty("com.ibm.java.diagnostics.healthcenter.inprocess.delay", "0")); 

			if (delayTime > 0) {
				Thread.sleep(delayTime);
			}
		} catch (NumberFormatException e) {
			//Do nothing if the property value can't be parsed
		} catch (InterruptedException e) {
			//Do nothing if the wait time was interrupted
		}

		return localConnect();
	}

	/**
	 * Port 0 selects the in-process agent; every other case, including null props, goes to the
	 * two-argument overload with auto-scan on, where null ends in a HealthCenterException.
	 */
	public static HealthCenter connect(ConnectionProperties props) throws HealthCenterException, HealthCenterJMXException, HealthCenterSSLException {

		if ((props != null) && (props.getPort() == 0)) {
			return localConnect();
		}

		return connect(props, true);
	}

	/**
	 * Builds the internal connection properties from the public ones, copies authentication and
	 * SSL settings into them through initialise, then connects; autoScan is handed to the internal
	 * properties constructor.
	 */
	public static HealthCenter connect(ConnectionProperties props, boolean autoScan) throws HealthCenterException, HealthCenterJMXException, HealthCenterSSLException {

		MarshallerImpl marshallerInstance = new MarshallerImpl();
		HealthCenterPreferences hcp = new HealthCenterPreferences();

		if (props != null) {

			//Check for In process connections
			if (props.getPort() == 0) {
				return localConnect();
			}
			// Fully qualified because the internal ConnectionProperties shares its simple name
			// with the public API class imported above.
			com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties properties = null;
			try {
				properties = new com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties(props.getHostname(), props.getPort(), autoScan);
			} catch (JavaDiagnosticsException e) {
				throw new HealthCenterException(e.toString());
			}

			if (properties != null) {

				hcp.setMemoryRestriction(memoryRestrictionSize * (1024 * 1024));
				hcp.setMemoryRestictionEnabled(memoryRestrictionEnabled);

				//Initialise the properties passed in
				initialise(props, properties);				

				ConnectionDataFactoryImpl factory = new ConnectionDataFactoryImpl();
				ConnectionDataBuilder connectionData = null;
				try {
					try {
						// A NullPointerException from the factory is reported as a plain
						// connection failure with a localised message.
						connectionData = factory.createConnectionData(properties);
					} catch (NullPointerException npe) {
						throw new HealthCenterException(Messages.getString("HealthCenterFactory_connection_failed"));  //$NON-NLS-1$
					}

					//Now we've got a valid connection, we can try connecting to it
					boolean connectionOK = connectionData.connect(marshallerInstance);

					// When the connection reports failure over JMX, the agent on the same port is
					// queried to explain why: security enabled gives HealthCenterJMXException,
					// probable SSL gives HealthCenterSSLException; if neither applies, or the
					// connection is MQTT, the method goes on to return a HealthCenterImpl.
					if (!connectionOK) {

						//Check to see if we were trying to connect to a remote agent
						if (props.isJMXConnection()) {

							JMXAgentConnectionManager agentConnectionManager = new JMXAgentConnectionManager(properties);
							JMXAgentConnection agent = null;					
							try {
								agent = agentConnectionManager.getHealthCenterAgentForPort(properties.getPort());

								// Security is checked before SSL, so an agent reporting both
								// produces the JMX exception.
								if (agent != null && agent.isSecurityEnabled()) {
									String template = Messages.getString("HealthCenterFactory_jmx_auth_required"); //$NON-NLS-1$
									String message = MessageFormat.format(template, properties.getDisplayableHostName(), properties.getPort());
									throw new HealthCenterJMXException(message);
								}

								if (agent != null && agent.isSSLProbablyUsed()) {
									String template = Messages.getString("HealthCenterFactory_ssl_auth_required"); //$NON-NLS-1$
									String message = MessageFormat.format(template, properties.getDisplayableHostName(), properties.getPort());
									throw new HealthCenterSSLException(message);
								}

							} catch (HealthCenterConnectionException e) {
								throw new HealthCenterException(e.toString());
							}
						}
					}
				} catch (HealthCenterConnectionException e) {
					throw new HealthCenterException(e.toString());
				}
			}
			// Reached both after a successful connect and after a failed one that raised no
			// diagnostic exception.
			return new HealthCenterImpl(marshallerInstance, hcp);

		} else {
			throw new HealthCenterException();
		}
	}

	/**
	 * Same flow as the autoScan overload, but auto-scan is always off and agentName is passed to
	 * the factory to pick one agent at the given host and port.
	 */
	public static HealthCenter connect(ConnectionProperties props, String agentName) throws HealthCenterException, HealthCenterJMXException, HealthCenterSSLException {
		MarshallerImpl marshallerInstance = new MarshallerImpl();
		HealthCenterPreferences hcp = new HealthCenterPreferences();

		if (props != null) {

			//Check for In process connections
			if (props.getPort() == 0) {
				return localConnect();
			}
			com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties properties = null;
			try {
				// Auto-scan is fixed to false here.
				properties = new com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties(props.getHostname(), props.getPort(), false);
			} catch (JavaDiagnosticsException e) {
				throw new HealthCenterException(e.toString());
			}

			if (properties != null) {

				hcp.setMemoryRestriction(memoryRestrictionSize * (1024 * 1024));
				hcp.setMemoryRestictionEnabled(memoryRestrictionEnabled);

				//Initialise the properties passed in
				initialise(props, properties);				

				ConnectionDataFactoryImpl factory = new ConnectionDataFactoryImpl();
				ConnectionDataBuilder connectionData = null;
				try {
					try {
						connectionData = factory.createConnectionData(properties, agentName);
					} catch (NullPointerException npe) {
						throw new HealthCenterException(Messages.getString("HealthCenterFactory_connection_failed"));  //$NON-NLS-1$
					}

					//Now we've got a valid connection, we can try connecting to it
					boolean connectionOK = connectionData.connect(marshallerInstance);

					// Same JMX failure diagnosis as the autoScan overload: authentication is
					// checked before SSL.
					if (!connectionOK) {

						//Check to see if we were trying to connect to a remote agent
						if (props.isJMXConnection()) {
							//Check for password authentication
							JMXAgentConnectionManager agentConnectionManager = new JMXAgentConnectionManager(properties);
							JMXAgentConnection agent = null;					
							try {
								agent = agentConnectionManager.getHealthCenterAgentForPort(properties.getPort());

								if (agent != null && agent.isSecurityEnabled()) {
									String template = Messages.getString("HealthCenterFactory_jmx_auth_required"); //$NON-NLS-1$
									String message = MessageFormat.format(template, properties.getDisplayableHostName(), properties.getPort());
									throw new HealthCenterJMXException(message);
								}

								if (agent != null && agent.isSSLProbablyUsed()) {
									String template = Messages.getString("HealthCenterFactory_ssl_auth_required"); //$NON-NLS-1$
									String message = MessageFormat.format(template, properties.getDisplayableHostName(), properties.getPort());
									throw new HealthCenterSSLException(message);
								}

							} catch (HealthCenterConnectionException e) {
								throw new HealthCenterException(e.toString());
							}
						}
					}
				} catch (HealthCenterConnectionException e) {
					throw new HealthCenterException(e.toString());
				}
			}
			return new HealthCenterImpl(marshallerInstance, hcp);

		} else {
			throw new HealthCenterException();
		}
	}

	/**
	 * Copies connection choices from the public properties into the internal ones; both blocks can
	 * run, and if a props object reports both MQTT and JMX the JMX connection type is set last and
	 * wins.
	 */
	private static void initialise(ConnectionProperties props, com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties properties) {

		// Sort out connection details for both MQTT and JMX
		if (props.isMQTTConnection()) {

			// Authentication is only set when the flag is true, so setAuthenticationEnabled is
			// only ever called with true and otherwise keeps the internal default.
			if (props.isUseMQTTAuth()) {
				properties.setAuthentication(props.getMqttUsername(), props.getMqttPassword());
				properties.setAuthenticationEnabled(props.isUseMQTTAuth());
			}
			
			properties.setConnectionType(ConnectionType.MQTT);		
		}

		if (props.isJMXConnection()) {

			if (props.isUseJXMAuth()) {
				properties.setAuthentication(props.getJmxUsername(), props.getJmxPassword());
				properties.setAuthenticationEnabled(props.isUseJXMAuth());			
			}

			if (props.isUseSSLAuth()) {
				// A missing certificate password defaults to the truststore password, and this
				// writes into the caller's props object.
				if (props.getSSLTruststoreCertificatePassword() == null) {
					props.setSSLTruststoreCertificatePassword(props.getSSLTruststorePassword());
				}
				
				properties.setSSLvalues(props.getSSLTruststoreLocation(), props.getSSLTruststorePassword(), props.getSSLTruststoreCertificatePassword());		
				properties.setSSLEnabled(props.isUseSSLAuth());
			}		

			properties.setConnectionType(ConnectionType.JMX);			
		}
	}

	/**
	 * Probes numberOfScans consecutive ports starting at props.getPort(); with base 1972 and three
	 * scans it tries 1972, 1973, 1974. JMX hits are listed before MQTT hits, stopWhenFound ends
	 * each protocol's loop separately at its first hit, and a count of zero or less yields an
	 * empty array.
	 */
	public static int[] scanForPort(ConnectionProperties props, int numberOfScans, boolean stopWhenFound) throws HealthCenterException {
		ArrayList<Integer> agentPorts = new ArrayList<Integer>();

		com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties properties = null;

		//Test for Remote Connections
		try {
			// Auto-scan is off so that each probe targets exactly the port passed to the agent
			// connection manager.
			properties = new com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties(props.getHostname(), props.getPort(), false);
		} catch (HealthCenterConnectionException e1) {
			throw new HealthCenterException(e1.toString());
		}

		int portToScan = props.getPort();

		if (properties != null) {
			//Check to see if we were trying to connect to a remote agent
			if (props.isJMXConnection()) {
				JMXAgentConnectionManager agentConnectionManager = new JMXAgentConnectionManager(properties);
				JMXAgentConnection agent = null;

				for (int agentLoopCount = 0; agentLoopCount < numberOfScans; agentLoopCount++) {
					try {
						agent = agentConnectionManager.getHealthCenterAgentForPort(portToScan);

					} catch (HealthCenterConnectionException e) {
						// Any probe error aborts the whole scan; ports found before it are
						// discarded.
						throw new HealthCenterException(e.toString());
					}
					if (agent != null) {
						agentPorts.add(portToScan);
						if (stopWhenFound) {
							break;
						}
					}
					portToScan = portToScan + 1;
				} // for loop
			} // if JMX

			// Resets the port so the MQTT scan starts from the same base as the JMX scan.
			portToScan = props.getPort();
			if (props.isMQTTConnection()) {
				MQTTAgentConnectionManager agentConnectionManager = new MQTTAgentConnectionManager(properties);
				MQTTAgentConnection agent = null;

				for (int agentLoopCount = 0; agentLoopCount < numberOfScans; agentLoopCount++) {
					try {
						agent = (MQTTAgentConnection) agentConnectionManager.getHealthCenterAgentForPort(portToScan);

					} catch (HealthCenterConnectionException e) {
						throw new HealthCenterException(e.toString());
					}
					if (agent != null) {
						agentPorts.add(portToScan);
						if (stopWhenFound) {
							break;
						}
					}
					portToScan = portToScan + 1;
				} // for loop
			} // if MQTT
		} // if properties != null

		// Unboxes the found ports in list order into the returned array.
		int[] tempPorts = new int[agentPorts.size()];

		int loop = 0;
		for (Integer tempInt : agentPorts) {
			tempPorts[loop] = tempInt.intValue();
			loop++;
		}
		return tempPorts;
	}

	/**
	 * Collects agent descriptions at the given host and port: JMX adds at most one, from
	 * getHealthCenterAgent, while for MQTT numberOfAgents is passed to the manager's per-port
	 * lookup and every agent it returns is added.
	 */
	public static String[] scanForAgents(ConnectionProperties props, int numberOfAgents) throws HealthCenterException {
		ArrayList<String> agentNames = new ArrayList<String>();

		com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties properties = null;

		//Test for Remote Connections
		try {
			properties = new com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties(props.getHostname(), props.getPort(), false);
		} catch (HealthCenterConnectionException e1) {
			throw new HealthCenterException(e1.toString());
		}

		if (properties != null) {

			//Check to see if we were trying to connect to a remote agent
			if (props.isJMXConnection()) {
				JMXAgentConnectionManager agentConnectionManager = new JMXAgentConnectionManager(properties);
				JMXAgentConnection agent = null;
				try {
					agent = (JMXAgentConnection) agentConnectionManager.getHealthCenterAgent();

				} catch (HealthCenterConnectionException e) {

					throw new HealthCenterException(e.toString());
				}
				if (agent != null) {
					agentNames.add(agent.getDescription());
				}
			}

			if (props.isMQTTConnection()) {
				MQTTAgentConnectionManager agentConnectionManager = new MQTTAgentConnectionManager(properties);
				List<AgentConnection> agents = null;
				try {
					agents = agentConnectionManager.getHealthCenterAgentsForPort(properties.getPort(), numberOfAgents);

				} catch (HealthCenterConnectionException e) {
					throw new HealthCenterException(e.toString());
				}
				// A null list from the manager is treated like an empty one.
				if (agents != null) {
					for (AgentConnection tempAgent : agents) {
						agentNames.add(tempAgent.getDescription());
					}
				}
			}
		}

		// Copies the descriptions in order, JMX entry first if present.
		String[] tempNames = new String[agentNames.size()];

		int loop = 0;
		for (String tempString : agentNames) {
			tempNames[loop] = tempString;
			loop++;
		}
		return tempNames;
	}

	/**
	 * Value in megabytes; it only affects connections created after this call.
	 */
	public static void setMemoryRestrictionSize(long userMemoryRestrictionSize){ 
		memoryRestrictionSize = userMemoryRestrictionSize;
	}

	/**
	 * Ignored by the file connect path, which always disables the restriction.
	 */
	public static void setMemoryRestictionEnabled(boolean enableMemoryRestriction){ 
		memoryRestrictionEnabled = enableMemoryRestriction;
	}

}
