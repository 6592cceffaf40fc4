package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.LocalNativeSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * In-process connection that exchanges byte messages with the native agent through JNI and stores
 * the replies in a DataManager keyed by topic.
 */
@SuppressWarnings("nls")
public class LocalNativeConnectionDataImpl extends ConnectionDataImpl {

	private static final String CLASSNAME = LocalNativeConnectionDataImpl.class.toString();

	private static final Logger TRACE = LogFactory.getTrace( LocalNativeConnectionDataImpl.class );

	private static final String DATASOURCE_TOPIC = "/datasource";
	private static final String CONFIGURATION_TOPIC = "configuration/";
	private static final String HISTORY_TOPIC = "/history/";

	private static final String CLIENT_ID = "localNative";

	private static final String COMMA = ",";

	private static String osName = System.getProperty("os.name");
	private static final String ZOS = "z/OS";

	/** For collecting and storing data received from the agent */
	private DataManager dataManager;

	/** ArrayList of topic names - used to track what we are already subscribed to */
	private ArrayList<String> sourceTopics;


	/**
	 * Register this connection data impl as a listener so we can
	 * receive data from the underlying agent
	 *
	 * @param ldc - the connection data impl
	 */
	private static native void regListener( final LocalNativeConnectionDataImpl ldc );

	/**
	 * De-Register the listener
	 */
	private static native void deregListener();

	/**
	 * Send the given message to the underlying agent
	 *
	 * @param topic - the message topic to send
	 * @param msg - the message to send
	 */
	private static native void sendMessage( final String topic, final byte[] msg );


	/**
	 * This constructor never calls regListener, so no data arrives until a listener is registered
	 * some other way.
	 */
	protected LocalNativeConnectionDataImpl( final String details ){
		super( details );
		TRACE.entering(CLASSNAME, "LocalNativeConnectionDataImpl()", details); //$NON-NLS-1$
		this.isConnectionAlive = true;
		this.dataManager = new DataManager();
		this.sourceTopics = new ArrayList<String>();
		TRACE.exiting(CLASSNAME, "LocalNativeConnectionDataImpl()", details); //$NON-NLS-1$
	}

	public LocalNativeConnectionDataImpl(){
		super( "InProcess" );
		TRACE.entering(CLASSNAME, "LocalNativeConnectionDataImpl()"); //$NON-NLS-1$
		this.isConnectionAlive = true;
		this.dataManager = new DataManager();
		this.sourceTopics = new ArrayList<String>();
		// Registration comes last so that receiveData never sees a null dataManager or
		// sourceTopics.
		regListener( this );
		TRACE.exiting(CLASSNAME, "LocalNativeConnectionDataImpl()"); //$NON-NLS-1$
	}

	@Override
	public ConnectionType getConnectionType(){
		TRACE.entering(CLASSNAME, "getConnectionType()"); //$NON-NLS-1$
		TRACE.exiting(CLASSNAME, "getConnectionType()"); //$NON-NLS-1$
		return ConnectionType.INPROCESS;
	}



	@Override
	/**
	 * This method is called when the connection to the data source is first made to
	 * subscribe to the datasources topic. It will cause an initial set of messages
	 * to come from the data source process containing the configuration and available
	 * topics for the raw data. From those messages the relevant sources/topics may be
	 * subscribed to.
	 *
	 * @param dataMarshaller - the data marshaller responsible for collating data from
	 * the configured sources
	 */
	public boolean spawnSources(final Marshaller dataMarshaller) {

		TRACE.entering(CLASSNAME, "spawnSources()", dataMarshaller); //$NON-NLS-1$

    	//subscribe to the datasources source and method dictionary source
		sendMessage( "datasources", CLIENT_ID );
		// Only subscriptions are sent here; sources are created later, as datasource replies reach
		// receiveData, so true means the requests were sent, not that any source exists.
		sendMessage( "history", CLIENT_ID );
		// An empty string gives a message with no parameters at all, so the bytes are just the
		// command word.
		sendMessage( "methoddictionary", "" );

		final String attempting = Messages.getString( "AgentConnection.connected.to" );
		final String connectionMessage = MessageFormat.format( attempting, getDetails());
		StatusManager.setSources( connectionMessage );

		TRACE.exiting(CLASSNAME, "spawnSources()"); //$NON-NLS-1$
		return true;
	}

	/**
	 * Builds a string containing the command keyword and its comma separated parameter list and
	 * sends it to the agent. The bytes are EBCDIC on z/OS and in the default
	 * platform encoding elsewhere.
	 *
	 * @param topic
	 * @param command
	 * @param params
	 */
	public void sendMessage( final String topic,  final String command, final String... params ){
		TRACE.entering(CLASSNAME, "sendMessage()", new Object[]{topic, command, params}); //$NON-NLS-1$

		// Example: command "localNative" with params "a" and "b" gives "localNative,a,b".
		final StringBuffer sb = new StringBuffer();
		sb.append(command);
		for (final String parameter : params) {
			sb.append(COMMA).append(parameter);
		}
		sb.trimToSize();

		if( isZOS() ){
			try {
				TRACE.fine("Sending EBCDIC bytes");
				// z/OS agents expect EBCDIC, so code page IBM-1047 is used there; if the JVM lacks
				// it, the default encoding is the fallback.
				sendMessage(topic, sb.toString().getBytes("IBM-1047")); //$NON-NLS-1$
			} catch (final UnsupportedEncodingException e) {
				TRACE.fine("EBCDIC failed - sending plain");
				sendMessage(topic, sb.toString().getBytes());
			}
		}else{
			sendMessage(topic, sb.toString().getBytes());
		}

		TRACE.exiting(CLASSNAME, "sendMessage()"); //$NON-NLS-1$
	}

	/**
	 *
	 * @param topic - the topic from the agent
	 * @param data - byte array of the message contents
	 */
	public void receiveData(final String topic, final byte[] data) {
		TRACE.entering(CLASSNAME, "receiveData()", topic); //$NON-NLS-1$
		// Topics may arrive with or without the client id prefix; for example
		// "localNative/datasource" becomes "/datasource".
		String currentTopic = ""; //$NON-NLS-1$
		// Strip the "localNative" client id prefix from the topic, if present.
		if( topic.startsWith(CLIENT_ID) ){
			currentTopic = topic.substring(CLIENT_ID.length());
		}else{
			currentTopic = topic;
		}

		if (currentTopic.equals(DATASOURCE_TOPIC)) {
			String stringContent;
			// Decoding must mirror the encoding used in sendMessage, or the topic name and
			// configuration would be garbled on z/OS.
			if( isZOS() ){
				try {
					TRACE.fine("Receiving EBCDIC bytes");
					stringContent = new String(data, "IBM-1047"); //$NON-NLS-1$
				} catch (final UnsupportedEncodingException e) {
					TRACE.fine("EBCDIC failed - receiving plain");
					stringContent = new String(data);
				}
			}else{
				stringContent = new String(data);
			}
			TRACE.fine("Datasource contents = " + stringContent);
			final String[] parts = stringContent.split(",");
			// The payload is "topicName,config...". Everything after the first comma is
			// configuration, so the config may itself contain commas. A payload with no comma
			// makes the substring throw.
			final String topicName = new String(parts[0]);
			final String config = stringContent.substring(topicName.length()+1, stringContent.length());

			final LocalNativeSourceImpl source = new LocalNativeSourceImpl(topicName, this);
			final Source configurationSource = source.spawnConfigurationSource(this, config);
			// sourceTopics is guarded because this method is called from the native agent's
			// thread.
			synchronized (this.sourceTopics) {
				this.sourceTopics.add(topicName);
				this.sourceTopics.add(CONFIGURATION_TOPIC + topicName);
            }

			// This uses the global marshaller rather than the one passed to spawnSources.
			MarshallerImpl.getMarshaller().addSource(source);
			MarshallerImpl.getMarshaller().addSource(configurationSource);
			
		}else  {
			if (currentTopic.startsWith(HISTORY_TOPIC)) {
				currentTopic = currentTopic.substring(HISTORY_TOPIC.length());
				// Empty history messages are dropped, whereas configuration and raw data are
				// stored even when empty.
				if (data != null && data.length != 0) {
    				this.addData(currentTopic, data);
    			}
			} else {
				if (currentTopic.startsWith(CONFIGURATION_TOPIC)) {
					currentTopic = currentTopic.substring(CONFIGURATION_TOPIC.length());

					//the topic/source names coming from the Health Center JNI are not
					//strictly the same as the class name of the parsing source - we
					//need to map them to the correct source names here so that the
					//configuration is parsed into the correct settings.

					String sourceName;
					// Example: "configuration/cpu" is stored under "CpuSourceConfiguration". An
					// unknown name is kept as it is, with "Configuration" added.
					if (currentTopic.equalsIgnoreCase("classhistogram")) {
						sourceName = "ClassHistogramSource";
                    } else if (currentTopic.equalsIgnoreCase("cpu")) {
						sourceName = "CpuSource";
                    } else if (currentTopic.equalsIgnoreCase("environment")) {
						sourceName = "EnvironmentSource";
                    } else if (currentTopic.equalsIgnoreCase("locking")) {
						sourceName = "JLASource";
                    } else if (currentTopic.equalsIgnoreCase("memory")) {
						sourceName = "MemorySource";
                    } else if (currentTopic.equalsIgnoreCase("memorycounters")) {
						sourceName = "MemoryCountersSource";
                    } else if (currentTopic.equalsIgnoreCase("methoddictionary")) {
						sourceName = "MethodDictionarySource";
                    } else if (currentTopic.equalsIgnoreCase("threads")) {
						sourceName = "ThreadsSource";
					} else if (currentTopic.equalsIgnoreCase("trace")) {
						sourceName = "TRACESubscriberSource";
					} else {
						sourceName = currentTopic;
					}
					currentTopic = sourceName + "Configuration";
				}
    			this.addData(currentTopic, data);
			}
		}
		TRACE.exiting(CLASSNAME, "receiveData()", currentTopic); //$NON-NLS-1$
	}

	/**
	 * Add the given message to the data source
	 *
	 * @param dataTopic
	 * @param data
	 */
	public void addData(final String dataTopic, final byte[] data) {
		TRACE.entering(CLASSNAME, "addData()", dataTopic); //$NON-NLS-1$
		// Throws if data is null; its length is counted before the data is stored.
		dataReceived(data.length);
		this.dataManager.addData(dataTopic, data);
		TRACE.exiting(CLASSNAME, "addData()", dataTopic); //$NON-NLS-1$
	}

	/**
	 * Retrieve the contents of the given data topic
	 *
	 * @param topic
	 * @return the byte array containing the topic contents
	 */
	public byte[] getTopicData(final String topic) {
		TRACE.entering(CLASSNAME, "getTopicData()", topic); //$NON-NLS-1$
		TRACE.exiting(CLASSNAME, "getTopicData()", topic); //$NON-NLS-1$
		return this.dataManager.getData(topic);
	}

	@Override
	public void destroyConnection() {
		TRACE.entering(CLASSNAME, "destroyConnection()"); //$NON-NLS-1$
		// The guard makes destroy idempotent, so deregistering and clearing happen only once.
		if( this.isConnectionAlive ){
			deregListener();
			this.dataManager.clearData();
			this.isConnectionAlive = false;
		}
		TRACE.exiting(CLASSNAME, "destroyConnection()"); //$NON-NLS-1$
	}


	private static boolean isZOS() {
		// Read once from os.name; a substring match, so any name containing "z/OS" counts.
		return osName.contains(ZOS);
	}

}
