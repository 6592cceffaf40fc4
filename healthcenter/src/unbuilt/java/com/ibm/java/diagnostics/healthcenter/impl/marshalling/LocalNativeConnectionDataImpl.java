package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.LocalNativeSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Operations for managing a local native based connection.
 * Also used to manage data received.
 */
public class LocalNativeConnectionDataImpl extends ConnectionDataImpl {
	
	private static final String CLASSNAME = LocalNativeConnectionDataImpl.class.toString();
	private static final Logger TRACE = LogFactory.getTrace(
			LocalNativeConnectionDataImpl.class);

	private static final String DATASOURCE_TOPIC = "/datasource"; //$NON-NLS-1$
	private static final String CONFIGURATION_TOPIC = "configuration/"; //$NON-NLS-1$
	private static final String HISTORY_TOPIC = "/history/"; //$NON-NLS-1$
	private static final String CLIENT_ID = "localNative"; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$

	
	private DataManager dataManager;
	
	private ArrayList<String> sourceTopics;
	
	/**
	 * Remember if this connection has been destroyed so it can't be destroyed more than once
	 */
	private boolean connectionIntact = true;
	
//	Native hooks for registering with the agent and exchanging messages
	private static native void regListener(LocalNativeConnectionDataImpl conn);	
	private static native void deregListener();	
	private static native void sendMessage(String payload, byte[] data);
	
	/**
	 * Unlike the public constructor, this one does not register with the agent, so no data arrives
	 * until registration happens elsewhere.
	 */
	protected LocalNativeConnectionDataImpl(String name) {
		super(name);
		
		TRACE.entering(CLASSNAME, "LocalNativeConnectionDataImpl()", name ); //$NON-NLS-1$
		
		this.dataManager = new DataManager();
		
		sourceTopics = new ArrayList<String>();
	
		TRACE.exiting(CLASSNAME, "LocalNativeConnectionDataImpl()", name ); //$NON-NLS-1$
	}

	
	/**
	 *  Initializes a Native Connection
	 */
	public LocalNativeConnectionDataImpl() {
		super("InProcess"); //$NON-NLS-1$
		
		TRACE.entering(CLASSNAME, "LocalNativeConnectionDataImpl()"); //$NON-NLS-1$

		this.dataManager = new DataManager();
		
		sourceTopics = new ArrayList<String>();
		
		
		//	Register listener to start getting the data
		regListener(this);
	
		TRACE.exiting(CLASSNAME, "LocalNativeConnectionDataImpl()"); //$NON-NLS-1$
	}


	@Override
	public ConnectionType getConnectionType() {	
		
		TRACE.entering(CLASSNAME, "getConnectionType()"); //$NON-NLS-1$

		TRACE.exiting(CLASSNAME, "getConnectionType()"); //$NON-NLS-1$

		return ConnectionType.INPROCESS;
	}
	
	
	/**
	 *	Requests the data sources, the history and the method dictionary from the agent.
	 * @param marshaller Marshaller for the  data
	 * @return Returns a Boolean value to indicate if the Source was spawned or not 
	 */
	@Override
	public boolean spawnSources(Marshaller marshaller) {
		
		TRACE.entering(CLASSNAME, "spawnSources()", marshaller ); //$NON-NLS-1$


		// This calls the public varargs method; the three requests share one pattern: a topic name
		// plus the client id as payload.
		sendMessage("datasources", CLIENT_ID); //$NON-NLS-1$
		
		sendMessage("history", CLIENT_ID); //$NON-NLS-1$
		
		sendMessage("methoddictionary", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		StatusManager.setSources(MessageFormat.format(Messages.getString("AgentConnection.connected.to"), getDetails())); //$NON-NLS-1$

	
		TRACE.exiting(CLASSNAME, "spawnSources()"); //$NON-NLS-1$

		return true;
	}

	/** 
	 * Sends a comma separated message on the given topic.
	 * @param topic
	 * @param payload first part of the message
	 * @param additionalData additional data to send
	 */
	public void sendMessage(String topic, String payload, String... additionalData) {

		TRACE.entering(CLASSNAME, "sendMessage()", new Object[] {topic, payload, additionalData}); //$NON-NLS-1$

		// Builds "payload,extra1,extra2"; with no extra data only the payload is sent, without a
		// trailing comma.
		StringBuffer sb = new StringBuffer();
		sb.append(payload);
		for (String thisData : additionalData) {
			sb.append(COMMA).append(thisData);
		}
		sb.trimToSize();
		LocalNativeConnectionDataImpl.sendMessage(topic, sb.toString().getBytes());
		
		TRACE.exiting(CLASSNAME, "sendMessage()"); //$NON-NLS-1$
	}

	/**
	 * @param topic
	 * @param data
	 */
	public void receiveData(String topic,byte[] data) {
		
		TRACE.entering(CLASSNAME, "receiveData()", topic); //$NON-NLS-1$
				

		//Remove Client id from Topic that comes before
		
		String sourceTopic;
		// Topics may come prefixed with the client id, for example "localNative/datasource";
		// stripping the prefix gives "/datasource".
		if ( topic.startsWith(CLIENT_ID) ) {
			sourceTopic = topic.substring(CLIENT_ID.length() );
		} else {
			sourceTopic = topic;
		}
		
		

		
		if ( sourceTopic.equals(DATASOURCE_TOPIC) ) {

			String payload = new String(data);
			// The payload is "source,configSource"; everything after the first comma is the config
			// source name, commas included. A payload with no comma makes substring throw.
			String sourceToRegister = new String(payload.split(COMMA)[0]); 
			String configSourceToGet = payload.substring(sourceToRegister.length() + COMMA.length(), payload.length());
			
			LocalNativeSourceImpl source = new LocalNativeSourceImpl(sourceToRegister, this);

			Source configSource = source.spawnConfigurationSource(this, configSourceToGet);
			
			// The topic list is locked because the agent may call this method from several
			// threads.
			synchronized(sourceTopics) {
				sourceTopics.add(sourceToRegister);
				sourceTopics.add(CONFIGURATION_TOPIC + sourceToRegister);
			}
			
			MarshallerImpl.getMarshaller().addSource(source);
			MarshallerImpl.getMarshaller().addSource(configSource);
		
		} else if (sourceTopic.startsWith(HISTORY_TOPIC )) {
			
			//history data comes with "/history/" prepended to the source name topic
			sourceTopic = sourceTopic.substring(HISTORY_TOPIC.length());
			
			//just add directly
			if ( data != null && data.length != 0 ) {
				addData(sourceTopic, data);
			}
		
		} else {
			
			final String newTopic;
			// A topic such as "configuration/cpu" becomes "CpuSourceConfiguration"; an unknown
			// name keeps its own text, so "configuration/foo" becomes "fooConfiguration".
			if (sourceTopic.startsWith(CONFIGURATION_TOPIC) ) {
				
				//strip off the configuration prefix
				String strippedTopic = sourceTopic.substring(CONFIGURATION_TOPIC.length());				
				
				String translatedTopic;
				
				//translate known topics to their source names
				if ( strippedTopic.equalsIgnoreCase("classhistogram")) {
					translatedTopic = "ClassHistogramSource";
				} else if (strippedTopic.equalsIgnoreCase("cpu")) {
					translatedTopic = "CpuSource";
				} else if (strippedTopic.equalsIgnoreCase("environment")) {
					translatedTopic = "EnvironmentSource";
				} else if (strippedTopic.equalsIgnoreCase("locking")) {
					translatedTopic = "JLASource";
				} else if (strippedTopic.equalsIgnoreCase("memory")) {
					translatedTopic = "MemorySource";
				} else if (strippedTopic.equalsIgnoreCase("memorycounters")) {
					translatedTopic = "MemoryCountersSource";
				} else if (strippedTopic.equalsIgnoreCase("methoddictionary")) {
					translatedTopic = "MethodDictionarySource";
				} else if (strippedTopic.equalsIgnoreCase("threads")) {
					translatedTopic = "ThreadsSource";
				} else if (strippedTopic.equalsIgnoreCase("trace")) {
					translatedTopic = "TRACESubscriberSource";
				} else {
					translatedTopic = strippedTopic;
				}
				
				//add "Configuration" to it
				newTopic = translatedTopic + "Configuration";

			} else {
				newTopic = sourceTopic;
			}
			
			addData(newTopic, data);
			sourceTopic = newTopic;
		}
		
		
		
		TRACE.exiting(CLASSNAME, "receiveData()", sourceTopic); //$NON-NLS-1$
		
	}
	
	/** 
	 * @param topic
	 * @param data
	 */
	public void addData(String topic, byte[] data) {
		
		TRACE.entering(CLASSNAME, "addData()", topic); //$NON-NLS-1$
		
		// The received byte count is recorded before storing, so a null array throws here before
		// it reaches the data manager.
		dataReceived(data.length);
		
		this.dataManager.addData(topic, data);
		
		TRACE.exiting(CLASSNAME, "addData()", topic); //$NON-NLS-1$

	}

	/**
	 * @param topic
	 * @return the data held for the topic
	 */
	public byte[] getTopicData(String topic) {
		
		TRACE.entering(CLASSNAME, "getTopicData()", topic ); //$NON-NLS-1$

		TRACE.exiting(CLASSNAME, "getTopicData()", topic ); //$NON-NLS-1$

		return this.dataManager.getData(topic);
	}

	@Override
	public void destroyConnection() {
				
		TRACE.entering(CLASSNAME, "destroyConnection()"); //$NON-NLS-1$

		
		// The flag makes teardown run once; repeat calls neither deregister again nor clear the
		// data again.
		if ( connectionIntact ) {
			deregListener();
			this.dataManager.clearData();
			connectionIntact = false;
		}
		
		TRACE.exiting(CLASSNAME, "destroyConnection()"); //$NON-NLS-1$

	}

}
