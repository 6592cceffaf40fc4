package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.MQTTSourceImpl;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnection;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Random;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Class representing the actual data flowing into the MQTTConnectionSources.
 */
public class MQTTConnectionDataImpl extends ConnectionDataImpl implements MqttCallback {
	/* MQTT Connection */
	private MqttClient mqttClient;
	private final MQTTAgentConnection agentConnection;
	private final ConnectionProperties properties;

	/* MQTT connect attributes */
	private static final String COMMA = ","; //$NON-NLS-1$
	private static final String SLASH = "/"; //$NON-NLS-1$
	private static final int QUALITY_OF_SERVICE = 2; // exactly once
	private String clientId; // randomly generated
	private String agentTopic; // agent topic followed by the agent id

	/* DEFAULT MQTT SERVER CONSTANTS */
	private static final String DATASOURCE_TOPIC = "/datasource"; //$NON-NLS-1$
	private static final String CONFIGURATION_TOPIC = "configuration/"; //$NON-NLS-1$
	private static final String HISTORY_TOPIC = "/history/"; //$NON-NLS-1$
	private static final String AGENT_TOPIC = "agent/"; //$NON-NLS-1$
	private static final String WILL_TOPIC = "will"; // String for checking
														// if there is will
	private static final String HEARTBEAT_TOPIC = "heartbeat"; //$NON-NLS-1$

	/* HISTORY */
	private DataManager dataManager;

	/* MQTT sources */
	private ArrayList<String> sourceTopics;
	private boolean subscribe = false;

	private long lastMessageTime = 0;
	
	public MQTTConnectionDataImpl(MQTTAgentConnection agentConnection, ConnectionProperties properties) {
		super(agentConnection.getDescription());
		this.agentConnection = agentConnection;
		this.properties = properties;
		agentTopic = this.agentConnection.getAgentTopic() + this.agentConnection.getAgentID();
		dataManager = new DataManager();
		sourceTopics = new ArrayList<String>();
	}

	private MQTTAgentConnection getAgentConnection() {
		return agentConnection;
	}

	public boolean spawnSources(Marshaller marshaller) {

		boolean initialized = false;
		
		String port = Integer.toString(properties.getPort());
		Random rand = new Random();
		// clientID is a randomly generated integer with "HC_" as a prefix
		clientId = "HC_" + rand.nextInt(99999999); //$NON-NLS-1$

		/** set connection parameters */
		String protocol;
		// The scheme is chosen from a guess on the agent connection; a wrong guess makes connect
		// throw, and the method then returns false.
		if (getAgentConnection().isSSLProbablyUsed())
			protocol = "ssl://"; //$NON-NLS-1$
		else
			protocol = "tcp://"; //$NON-NLS-1$
		String serverURI = protocol + properties.getHostName() + ":" + port; //$NON-NLS-1$
		MqttConnectOptions options = new MqttConnectOptions();
		if (properties.getUserName() != null)
			options.setUserName(properties.getUserName());
		if (properties.getPassword() != null)
			options.setPassword(properties.getPassword().toCharArray());

		/**
		 * Initialise Mqtt Client, with serverURI, clientId and no persistence
		 * object supplied.
		 */
		try {
			// Passing null for persistence means in-flight QoS 2 messages are not kept across
			// restarts of this client.
			mqttClient = new MqttClient(serverURI, clientId, null);
			// set as callback any MqttCallback instance
			mqttClient.setCallback(this);
			// connecting to the MqttServer.
			mqttClient.connect(options);
			// These flags are set only once connect has returned; any later exception leaves
			// initialized true but skips the remaining requests.
			initialized = true;
			isConnectionAlive = true;
			/**
			 * After the client has connected to the server, subscribe to the
			 * "clientId" topic. The "#" is a wildcard meaning that the client
			 * will subscribe to all messages under that topic, which is where
			 * the agent sends the replies for this client in the form
			 * agentTopic/clientId/topicName.
			 */
			String topic = agentTopic + SLASH + clientId + SLASH
					+ "#"; //$NON-NLS-1$
			mqttClient.subscribe(topic, QUALITY_OF_SERVICE);

			// The agent publishes to the will topic when it ends, and messageArrived reports that
			// as an error.
			topic = agentTopic + SLASH + WILL_TOPIC; // subscribe to "Will
														// topic"
			mqttClient.subscribe(topic, QUALITY_OF_SERVICE);
			topic = agentTopic + SLASH
					+ HEARTBEAT_TOPIC; // subscribe to "Heartbeat" topic
			mqttClient.subscribe(topic, QUALITY_OF_SERVICE);

			// get list of data source
			sendMessage("datasources", clientId); //$NON-NLS-1$

			// get History
			sendMessage("history", clientId); //$NON-NLS-1$

			// subscribe to sourceTopics
			new SourceSubscribeThread().start();

			// get methodDictionary
			sendMessage("methoddictionary", ""); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (MqttPersistenceException e) {
			e.printStackTrace();
		} catch (MqttSecurityException e) {
			e.printStackTrace();
		} catch (MqttException e) {
			e.printStackTrace();
		} 
		
		if (initialized) {
			StatusManager.setSources(MessageFormat.format(Messages.getString("AgentConnection.connected.to"), getDetails())); //$NON-NLS-1$
		} else {
			StatusManager.setSources(MessageFormat.format(Messages.getString("AgentConnection.connection.failed"), getDetails())); //$NON-NLS-1$
		}
		return initialized;
	}

	/**
	 * Destroy the MQTT connection by unsubscribing and disconnecting the client
	 */
	public void destroyConnection() {
		try {
			// Only the "#" filter is unsubscribed; the specific topic filters subscribed earlier
			// are not named here.
			mqttClient.unsubscribe("#"); //$NON-NLS-1$
			mqttClient.disconnect();
		} catch (MqttException e) {
			// no exception handling
		}
		// remove any stored data too.
		dataManager.clearData();
	}

	public ConnectionType getConnectionType() {
		return ConnectionType.MQTT;
	}

	/**
	 * Called when the connection to the broker is lost.
	 */
	public void connectionLost(Throwable t) {
		String message = Messages.getString("MQTTConnectionDataImpl.broker.connection.lost"); //$NON-NLS-1$
		errorOccurred(message, message, t);
	}

	public void deliveryComplete(IMqttDeliveryToken token) {

	}

	/**
	 * Function for creating the topic and publishing the message to the
	 * MQTTServer. The topic name passed as a parameter is appended to the
	 * agent topic.
	 * 
	 * @param topicName the last field of the message topic
	 * @param firstItem the first item of the message
	 * @param optionalItems further items, separated by commas
	 */
	public void sendMessage(String topicName, String firstItem,
			String... optionalItems) {
		// If the client is not connected, the message is dropped silently.
		if (!mqttClient.isConnected())
			return;

		StringBuffer buffer = new StringBuffer();
		buffer.append(firstItem);
		for (String aString : optionalItems) {
			buffer.append(",").append(aString); //$NON-NLS-1$		
		}
		buffer.trimToSize();
		MqttMessage msg;
		try {
			// The topic has the form getAgentTopic() + "agent/" + agentID + "/" + topicName,
			// unlike the agentTopic field, which has no "agent/" part.
			String topic = agentConnection.getAgentTopic() + AGENT_TOPIC
					+ agentConnection.getAgentID() + SLASH + topicName;
			// Items are joined with commas, for example ("a", "b", "c") gives "a,b,c"; getBytes
			// uses the platform default charset.
			msg = new MqttMessage(buffer.toString().getBytes());
			mqttClient.publish(topic, msg);
		} catch (MqttException e) {
			// no exception handling
		}
	}

	/**
	 * Synchronized so that status changes and sourceTopics updates from concurrent deliveries do
	 * not interleave.
	 */
	public synchronized void messageArrived(String topic, MqttMessage message)
			throws Exception {
		// Discard messages whose topic does not contain the agent topic.
		if (topic.indexOf(agentTopic) < 0)
			return;

		// Any accepted message counts as a heartbeat for the watchdog in SourceSubscribeThread.
		lastMessageTime = System.currentTimeMillis();
		// Notifications are paused so that the status change and the cleared value are published
		// together.
		disableNotifications();
		setStatus(Status.HEALTHY);
		clearValue();
		isConnectionAlive = true;
		enableNotifications();
		// This assumes the topic begins with agentTopic followed by one separator; the indexOf
		// check above accepts the agent topic at any position.
		String subTopic = topic.substring(agentTopic.length() + 1); // strip the
																	// agent
																	// topic and
																	// separator

		if (subTopic.equals(WILL_TOPIC)) {
			// the agent has ended
			String msg = Messages.getString("MQTTConnectionDataImpl.agent.ended"); //$NON-NLS-1$
			errorOccurred(msg, msg, null);
		}

		// Heartbeats only refresh lastMessageTime and are not stored.
		if (subTopic.equals(HEARTBEAT_TOPIC)) {
			return;
		}

		if (subTopic.startsWith(clientId)) {
			String topicId = subTopic.substring(clientId.length());
			if (topicId.equals(DATASOURCE_TOPIC)) {
				String msg = new String(message.getPayload());
				String msgs[] = msg.split(COMMA);
				// The payload is "sourceName,initData"; a payload with no comma makes the
				// substring below throw.
				String sourceName = new String(msgs[0]);
				String initData = msg.substring(sourceName.length() + 1,
						msg.length());

				// Create a source impl
				MQTTSourceImpl mqttSrc = new MQTTSourceImpl(sourceName, this);

				// Spawn a config source
				Source configSrc = mqttSrc.spawnConfigurationSource(
						this, initData);

				synchronized (sourceTopics) {
					// Set up the names of the topics we want to subscribe to.
					sourceTopics.add(sourceName);
					// Both the data topic and its "configuration/" topic are queued for
					// SourceSubscribeThread.
					sourceTopics.add(CONFIGURATION_TOPIC + sourceName);
				}

				// Add the impl and the config to the marshaller
				MarshallerImpl.getMarshaller().addSource(mqttSrc);
				MarshallerImpl.getMarshaller().addSource(configSrc);

			} else if (topicId.startsWith(HISTORY_TOPIC)) {
				String sourceName = topicId.substring(HISTORY_TOPIC.length());
				byte[] thisDataReceived = message.getPayload();
				// an empty history message means the history has been sent,
				// so we can now subscribe to the sources that we need.
				if (thisDataReceived == null || thisDataReceived.length == 0) {

					// An empty history payload marks the end of the history and releases
					// SourceSubscribeThread early.
					subscribe = true;

				} else {
					addData(sourceName, message.getPayload());
				}
			}

		} else {
			// otherwise, if the topic starts with CONFIGURATION_TOPIC, it is a
			// MQTT configuration session
			if (subTopic.startsWith(CONFIGURATION_TOPIC)) {
				String sourceName = subTopic.substring(CONFIGURATION_TOPIC
						.length());
				// Map the short name sent by the agent to the source class
				// name.
				if (sourceName.equalsIgnoreCase("classhistogram")) //$NON-NLS-1$
					sourceName = "ClassHistogramSource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("cpu")) //$NON-NLS-1$
					sourceName = "CpuSource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("environment")) //$NON-NLS-1$
					sourceName = "EnvironmentSource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("locking")) //$NON-NLS-1$
					sourceName = "JLASource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("memory")) //$NON-NLS-1$
					sourceName = "MemorySource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("memorycounters")) //$NON-NLS-1$
					sourceName = "MemoryCountersSource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("methoddictionary")) //$NON-NLS-1$
					sourceName = "MethodDictionarySource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("threads")) //$NON-NLS-1$
					sourceName = "ThreadsSource"; //$NON-NLS-1$
				else if (sourceName.equalsIgnoreCase("trace")) //$NON-NLS-1$
					sourceName = "TRACESubscriberSource"; //$NON-NLS-1$
				
				// For example "configuration/cpu" is stored under "CpuSourceConfiguration"; names
				// not in the list keep their agent spelling.
				subTopic = sourceName + "Configuration"; //$NON-NLS-1$
			}
			// Add this message to the history
			addData(subTopic, message.getPayload());
		}
	}

	/**
	 * Add data to the topic history manager
	 * 
	 * @param topic
	 * @param payload
	 */
	public void addData(String topic, byte[] payload) {
		// Throws NullPointerException on a null payload.
		dataReceived(payload.length);
		dataManager.addData(topic, payload);
	}

	/**
	 * Return the data for a specified topic
	 * 
	 * @param topic
	 * @return the stored data for the topic
	 */
	public byte[] getTopicData(String topic) {
		return dataManager.getData(topic);
	}

	@Override
	public void outputMessage(String topic, String message,
			String... params) {
		sendMessage(topic, message, params);
	}

	private class SourceSubscribeThread extends Thread {

		/**
		 * The timeout is 30 seconds, in milliseconds.
		 */
		private static final long HEARTBEAT_TIMEOUT = 30000;

		public void run() {

			// Add in a 10 second pause to give a chance for data in the history
			for (int x = 10; x > 0 && !subscribe; x--) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Ignore
				}
			}

			// We should now subscribe to the sources that we
			// know about

			synchronized (sourceTopics) {
				try {
					// If one subscribe fails, the topics after it in the list are not subscribed.
					for (String therealTopic : sourceTopics) {
						String topic = agentTopic + SLASH + therealTopic;
						mqttClient.subscribe(topic, QUALITY_OF_SERVICE);
					}
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}

			/**
			 * Now monitor lastMessageTime; if no message has been seen within
			 * HEARTBEAT_TIMEOUT we assume the connection has been lost.
			 */

			while (mqttClient.isConnected()) {
				long compareTime = System.currentTimeMillis();
				try {
					Thread.sleep(HEARTBEAT_TIMEOUT);
				} catch (InterruptedException e1) {
					// Ignore
				}
				// An error is raised when no message arrived during the whole sleep; it repeats
				// every 30 seconds until the client disconnects.
				if (lastMessageTime <= compareTime) {
					// no messages for a long time, probably disconnected
					String msg = Messages.getString("MQTTConnectionDataImpl.connection.lost"); //$NON-NLS-1$
					errorOccurred(msg, msg, null);
				}
			}
		}
	}
}
