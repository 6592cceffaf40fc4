/*
 * Connects Health Center to a monitored JVM's agent through an MQTT broker and turns the agent's
 * published messages into data for the marshaller. spawnSources opens the client and subscribes to
 * the agent's heartbeat, will and per-client reply topics. It then asks the agent for its data
 * sources, history and method dictionary, and starts SourceSubscribeThread. messageArrived, called
 * by the Paho callback, creates sources from datasource replies, stores history and data payloads
 * in the DataManager, and sets the subscribe flag when history ends. The thread then subscribes to
 * every recorded source topic and afterwards watches lastMessageTime as a heartbeat monitor, while
 * sendMessage publishes commands back to the agent.
 */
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

@SuppressWarnings("restriction")
public class MQTTConnectionDataImpl extends ConnectionDataImpl implements
        MqttCallback {
    private MqttClient mqttClient;
    private final MQTTAgentConnection agentConnection;
    private final ConnectionProperties properties;

    private static final String COMMA = ","; //$NON-NLS-1$
    private static final String SLASH = "/"; //$NON-NLS-1$
    /**
     * MQTT QoS 2 asks for exactly-once delivery; it is used for every subscription made here.
     */
    private static final int QUALITY_OF_SERVICE = 2;

    private String clientId;
    /**
     * Agent topic prefix joined directly with the agent ID; incoming topics are matched against
     * it, and what follows it plus one separator character is treated as the data type.
     */
    private String agentTopic;

    /**
     * Suffixes compared against the part of an incoming topic after agentTopic: DATASOURCE_TOPIC
     * and HISTORY_TOPIC follow the client ID, WILL_TOPIC and HEARTBEAT_TOPIC follow agentTopic
     * directly, and AGENT_TOPIC is only used to build outgoing topics.
     */
    private static final String DATASOURCE_TOPIC = "/datasource"; //$NON-NLS-1$
    private static final String CONFIGURATION_TOPIC = "configuration/"; //$NON-NLS-1$
    private static final String HISTORY_TOPIC = "/history/"; //$NON-NLS-1$
    private static final String AGENT_TOPIC = "agent/"; //$NON-NLS-1$
    private static final String WILL_TOPIC = "will"; //$NON-NLS-1$
    private static final String HEARTBEAT_TOPIC = "heartbeat"; //$NON-NLS-1$

    /*
     * This allows data packets to be reassembled
     */
    private DataManager dataManager;

    /*
     * List of sources for thread processor to subscribe against
     */
    private ArrayList<String> sourceTopics;

    /*
     * Once Marshaller thread subscribe for source data, it sets this flag
     * true to let SourceSubscribeThread to subscribe source topics:
     * RemoteDataSource and RemoteConfigurationSource
     */
    private boolean subscribe = false;

    /*
     * Last packet received from Agent Update once per packet, either the
     * heartbeat Or data Reviewed by the heartbeat monitor thread
     */
    private long lastMessageTime = 0;

    /**
     * agentTopic is fixed here from the connection; clientId stays unset until spawnSources, which
     * assigns it before registering this object as the MQTT callback.
     */
    public MQTTConnectionDataImpl(MQTTAgentConnection connection,
            ConnectionProperties props) {
        super(connection.getDescription());
        this.agentConnection = connection;
        this.properties = props;
        this.agentTopic = this.getAgentConnection().getAgentTopic()
                + this.getAgentConnection().getAgentID();

        this.dataManager = new DataManager();
        this.sourceTopics = new ArrayList<String>();

    }

    @SuppressWarnings("static-access")
    private MQTTAgentConnection getAgentConnection() {
        return this.agentConnection;
    }

    @Override
    public boolean spawnSources(Marshaller marshaller) {
        boolean connected = false;
        String port = Integer.toString(this.properties.getPort());

        // A random client ID such as "HC_4521" (number from 0 to 99999998) gives this console its
        // own reply topic, so datasource and history replies addressed to it are kept apart from
        // other clients.
        Random random = new Random();
        int x = random.nextInt(99999999);
        this.clientId = "HC_" + x;//$NON-NLS-1$

        String protocol;
        if (this.getAgentConnection().isSSLProbablyUsed())
            protocol = "ssl://"; //$NON-NLS-1$
        else
            protocol = "tcp://"; //$NON-NLS-1$

        String url = protocol + properties.getHostName()
                + ":" + port; //$NON-NLS-1$
        MqttConnectOptions conOpt = new MqttConnectOptions();

        if (properties.getUserName() != null) {
            conOpt.setUserName(properties.getUserName());
        }

        if (properties.getPassword() != null) {
            conOpt.setPassword(properties.getPassword().toCharArray());
        }

        if (this.properties.getConnectionType().equals(ConnectionType.BLUEMIX)
                && this.properties.getBlueMixport() > 0) {
            url = protocol + "127.0.0.1" + ":" + properties.getBlueMixport(); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try {
            // The callback is registered before connecting and subscribing so messageArrived sees
            // every message, including replies that arrive as soon as the subscriptions exist.
            this.mqttClient = new MqttClient(url, clientId, null);
            this.mqttClient.setCallback(this);
            this.mqttClient.connect(conOpt);
            this.isConnectionAlive = true;

            // Subscribe for heartbeat, and will messages immediately
            String topic = agentTopic + SLASH + clientId + SLASH + "#"; //$NON-NLS-1$
            this.mqttClient.subscribe(topic, QUALITY_OF_SERVICE);
            String will_topic = this.agentTopic + "/" + MQTTConnectionDataImpl.WILL_TOPIC; //$NON-NLS-1$
            this.mqttClient.subscribe(will_topic, QUALITY_OF_SERVICE);
            String heartbeat_topic = this.agentTopic + "/" + MQTTConnectionDataImpl.HEARTBEAT_TOPIC; //$NON-NLS-1$
            this.mqttClient.subscribe(heartbeat_topic, QUALITY_OF_SERVICE);

            // Ask for data sources and history
            this.sendMessage("datasources", clientId); //$NON-NLS-1$
            this.sendMessage("history", clientId); //$NON-NLS-1$

            // Started after the requests so it can wait for the end-of-history marker and then
            // subscribe to the sources that datasource replies have recorded.
            SourceSubscribeThread ss = this.new SourceSubscribeThread();
            ss.start();

            // Ask for the method dictionary
            this.sendMessage("methoddictionary", ""); //$NON-NLS-1$ //$NON-NLS-2$
            connected = true;

        } catch (MqttPersistenceException e) {
            handleMQTTException(e);
        } catch (MqttSecurityException e) {
            handleMQTTException(e);
        } catch (MqttException e) {
            handleMQTTException(e);
        }

        String template = Messages.getString("AgentConnection.connected.to"); //$NON-NLS-1$
        String connectionMessage = MessageFormat.format(template, this.getDetails());
        StatusManager.setSources(connectionMessage);
        return connected;

    }

    @Override
    public void destroyConnection() {
        try {
            // MqttException is ignored so the stored data is still cleared even when unsubscribing
            // or disconnecting fails.
            this.mqttClient.unsubscribe("#");//$NON-NLS-1$
            this.mqttClient.disconnect();
        } catch (MqttException e) {
            // Ignore
        }
        this.dataManager.clearData();
    }

    @Override
    public ConnectionType getConnectionType() {
        return properties.getConnectionType();
    }

    @Override
    public void connectionLost(Throwable cause) {
        String message = Messages.getString("MQTTConnectionDataImpl.broker.connection.lost"); //$NON-NLS-1$
        this.errorOccurred(message, message, cause);
    }

    public void handleMQTTException(MqttException ex) {
        String message = MessageFormat.format(Messages.getString("MQTTConnectionDataImpl.mqtt.exception"), ex.toString()); //$NON-NLS-1$
        this.errorOccurred(message, message, ex);

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    /**
     * Publishes to the agent topic prefix + "agent/" + agent ID + "/" + name, e.g. command "a"
     * with params "b" and "c" sends "a,b,c". Does nothing when the client is not connected, and
     * publish failures go to handleMQTTException; the message is sent with MqttMessage's default
     * QoS, not QUALITY_OF_SERVICE.
     */
    public void sendMessage(String name, String command, String... params) {

        if (!mqttClient.isConnected()) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(command);
        for (String parameter : params) {
            sb.append(MQTTConnectionDataImpl.COMMA).append(parameter);
        }

        sb.trimToSize();

        try {
            String topic = this.agentConnection.getAgentTopic() + MQTTConnectionDataImpl.AGENT_TOPIC + agentConnection.getAgentID() + MQTTConnectionDataImpl.SLASH + name;
            this.mqttClient.publish(topic, new MqttMessage(sb.toString().getBytes()));
        } catch (MqttException e) {
            handleMQTTException(e);
        }
    }

    /**
     * Synchronized so messages are processed one at a time against the shared state below.
     */
    @Override
    public synchronized void messageArrived(String topic, MqttMessage mqttMessage)
            throws Exception {

        // Topics not containing agentTopic are ignored. Any matching message, heartbeats included,
        // refreshes lastMessageTime for the monitor thread and marks the connection healthy, with
        // notifications disabled while status, value and the alive flag change.
        int found = topic.indexOf(agentTopic);
        if (found >= 0) {
            this.lastMessageTime = System.currentTimeMillis();
            disableNotifications();
            this.setStatus(Status.HEALTHY);
            this.clearValue();
            this.isConnectionAlive = true;
            enableNotifications();

            // Skips agentTopic and the following slash, e.g. "<agentTopic>/heartbeat" gives
            // "heartbeat".
            String dataType = topic.substring(agentTopic.length() + 1);

            String message;

            // Check for agent clean up or close
            if (dataType.equals(MQTTConnectionDataImpl.WILL_TOPIC)) {
                message = Messages.getString("MQTTConnectionDataImpl.agent.ended"); //$NON-NLS-1$
                this.errorOccurred(message, message, null);
            }
            if (dataType.equals(MQTTConnectionDataImpl.HEARTBEAT_TOPIC)) {
                return;
            }

            // Replies addressed to this client: removing the client ID leaves a data type starting
            // with "/".
            if (dataType.startsWith(clientId)) {
                dataType = dataType.substring(clientId.length());
                if (dataType.equals(MQTTConnectionDataImpl.DATASOURCE_TOPIC)) {
                    // Create data sources
                    String contents = new String(mqttMessage.getPayload());
                    // The source name is the text before the first comma and the config is
                    // everything after it, e.g. "ThreadSource,a,b" gives "ThreadSource" and "a,b".
                    String[] parts = contents.split(MQTTConnectionDataImpl.COMMA);
                    String sourceName = new String(parts[0]);
                    String config = contents.substring(sourceName.length() + 1, contents.length());

                    MQTTSourceImpl source = new MQTTSourceImpl(sourceName, this);
                    Source configSource = source.spawnConfigurationSource(this, config);

                    // Save topics for ThreadProcessor to subscribe
                    // after it starts,
                    // source topic e.g.
                    // "/agent/HC_101825664/ThreadSource";
                    // config e.g.
                    // "/agent/HC_101825664/configuration/ThreadSource";
                    synchronized (this.sourceTopics) {
                        this.sourceTopics.add(sourceName);
                        this.sourceTopics.add(MQTTConnectionDataImpl.CONFIGURATION_TOPIC + sourceName);
                    }

                    MarshallerImpl.getMarshaller().addSource(source);
                    MarshallerImpl.getMarshaller().addSource(configSource);

                } else if (dataType.startsWith(MQTTConnectionDataImpl.HISTORY_TOPIC)) {
                    // History received, extract data
                    dataType = dataType.substring(MQTTConnectionDataImpl.HISTORY_TOPIC.length());
                    byte[] data = mqttMessage.getPayload();

                    if (data == null || data.length == 0) {
                        // All history data is received, inform
                        // SourceSubscribeThread to subscribe sources list.
                        subscribe = true;
                    } else
                        addData(dataType, mqttMessage.getPayload());
                }
            } else {
                // Set the datatype for configuration data sets to
                // [source]Configuration
                if (dataType.startsWith(MQTTConnectionDataImpl.CONFIGURATION_TOPIC)) {
                    String configType = dataType.substring(MQTTConnectionDataImpl.CONFIGURATION_TOPIC.length());
                    if (configType.equalsIgnoreCase("classhistogram")) { //$NON-NLS-1$
                        configType = "ClassHistogramSource"; //$NON-NLS-1$
                    } else if (configType.equalsIgnoreCase("cpu")) { //$NON-NLS-1$
                        configType = "CpuSource"; //$NON-NLS-1$
                    } else if (configType.equalsIgnoreCase("environment")) { //$NON-NLS-1$
                        configType = "EnvironmentSource"; //$NON-NLS-1$
                    } else if (configType.equalsIgnoreCase("locking")) { //$NON-NLS-1$
                        configType = "JLASource"; //$NON-NLS-1$
                    } else if (configType.equalsIgnoreCase("memory")) { //$NON-NLS-1$
                        configType = "MemorySource"; //$NON-NLS-1$
                    } else if (configType.equalsIgnoreCase("memorycounters")) { //$NON-NLS-1$
                        configType = "MemoryCountersSource"; //$NON-NLS-1$
                    } else if (configType.equalsIgnoreCase("methoddictionary")) { //$NON-NLS-1$
                        configType = "MethodDictionarySource"; //$NON-NLS-1$
                    } else if (configType.equalsIgnoreCase("threads")) { //$NON-NLS-1$
                        configType = "ThreadsSource"; //$NON-NLS-1$

                    } else if (configType.equalsIgnoreCase("trace")) { //$NON-NLS-1$
                        configType = "TRACESubscriberSource"; //$NON-NLS-1$
                    }
                    dataType = configType + "Configuration"; //$NON-NLS-1$
                }
                addData(dataType, mqttMessage.getPayload());
            }
        }

    }

    /**
     * Counts the payload bytes through dataReceived, then hands them to DataManager, from which
     * getTopicData reads them back by topic.
     */
    public void addData(String dataType, byte[] data) {
        dataReceived(data.length);
        dataManager.addData(dataType, data);
    }

    public byte[] getTopicData(String topic) {
        return dataManager.getData(topic);
    }

    @Override
    public void outputMessage(String name, String command, String... params) {
        this.sendMessage(name, command, params);
    }


    private class SourceSubscribeThread extends Thread {
        private static final long HEARTBEAT_TIMEOUT = 1000 * 30;

        @Override
        public void run() {
            // Waits at most ten one-second polls for the end of history; after that it subscribes
            // anyway to whatever topics have been recorded.
            int retrycount = 10;
            while (!subscribe && retrycount-- > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Ignore & poll
                }
            }

            // Holding the lock keeps messageArrived from adding topics during iteration; each
            // entry becomes agentTopic/entry, covering both a source and its configuration topic.
            // The first MqttException stops the remaining subscriptions.
            synchronized (sourceTopics) {
                try {
                    for (String sourceName : sourceTopics) {
                        String subTopic = agentTopic + SLASH + sourceName;

                        mqttClient.subscribe(subTopic, QUALITY_OF_SERVICE);
                    }
                } catch (MqttException e) {
                    // Fatal error - like socket reset
                    handleMQTTException(e);
                }

            }

            // Heartbeat monitor: if no message arrived during a 30-second sleep, lastMessageTime
            // is not later than the sleep start and a lost connection is reported; this repeats
            // until the client disconnects.
            while (mqttClient.isConnected()) {
                long sleepTime = System.currentTimeMillis();
                try {
                    Thread.sleep(HEARTBEAT_TIMEOUT);
                } catch (InterruptedException e) {
                    // Ignore & repoll
                }
                if (lastMessageTime <= sleepTime) {
                    String message = Messages.getString("MQTTConnectionDataImpl.connection.lost"); //$NON-NLS-1$
                    errorOccurred(message, message, null);
                }
            }
        }
    }
}
