/*
 * Polls an MQTT connection for one topic on a background thread, which the constructor starts.
 * Each payload goes to every registered source listener and, if backing files are enabled in the
 * preferences, is appended to a backing file. The thread takes all queued payloads in turn, sleeps
 * two seconds, and ends only once internalShutdown has set the shutdown flag. Listener
 * notification and file writes run under the listener lock inherited from SourceImpl, and file
 * writes also hold the storage lock. Requests and configuration sources reuse the same connection.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataStoragePreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MQTTConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;
import com.ibm.java.diagnostics.healthcenter.sources.Source;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MQTTSourceImpl extends SourceImpl implements RequestableSource {
	

	private MQTTConnectionDataImpl connection;
	private byte[] headerInformation = new byte[0];
	/**
	 * Until a payload passes checkForHeader, payloads are kept out of the backing file but still
	 * reach listeners; once true, every later payload is written unchecked.
	 */
	private boolean sourceHeaderRead = false; 
	private DataStoragePreferenceHelper preferences;
	private Marshaller marshaller;
	private DataFileStorage dataFileStorage;
	/**
	 * Set by internalShutdown and read by the update thread only after it has emptied the topic
	 * queue.
	 */
	private boolean shutdown = false;

	/**
	 * Constructs an instance of this class with the name of the topic
	 * 
	 * @param name the name of the topic
	 */
	public MQTTSourceImpl(String name, ConnectionDataBuilder connectionData) {
		super(name, connectionData);
		// The job is created here but started only after connection, storage, marshaller and
		// preferences are assigned, so the thread never sees them unset.
		SourceUpdateJob updateJob = new SourceUpdateJob(name);
		// The cast throws ClassCastException unless the builder is an MQTTConnectionDataImpl.
		connection = (MQTTConnectionDataImpl) connectionData;
		
		dataFileStorage = new DataFileStorage(name);
	    // Files are set up before the thread starts, so the first write can find an output stream.
	    dataFileStorage.setupFiles();
				
		marshaller = MarshallerImpl.getMarshaller();	    
	    preferences = new DataStoragePreferenceHelper();		
		
		updateJob.start();
	}
	
	@Override
	public void internalShutdown() {
	    // The thread may finish its current batch and one sleep before it sees the flag and
	    // returns.
	    dataFileStorage.internalShutdown();
		shutdown = true;
	}

	public Source spawnConfigurationSource(MQTTConnectionDataImpl connection, String config) {
		String name = this.getName();
		String tempName = null;
		// Matches the topic name ignoring case to a configuration source name; for example
		// "Locking" gives "JLASource", and unknown names are kept as they are.
		if (name.equalsIgnoreCase("classhistogram")) {
			tempName = "ClassHistogramSource";
		} else if (name.equalsIgnoreCase("cpu")) {
			tempName = "CpuSource";
		} else if (name.equalsIgnoreCase("environment")) {
			tempName = "EnvironmentSource";
		} else if (name.equalsIgnoreCase("locking")) {
			tempName = "JLASource";
		} else if (name.equalsIgnoreCase("memory")) {
			tempName = "MemorySource";
		} else if (name.equalsIgnoreCase("memorycounters")) {
			tempName = "MemoryCountersSource";
		} else if (name.equalsIgnoreCase("methoddictionary")) {
			tempName = "MethodDictionarySource";
		} else if (name.equalsIgnoreCase("threads")) {
			tempName = "ThreadsSource";
		} else if (name.equalsIgnoreCase("trace")) {
			tempName = "TRACESubscriberSource";
		}

		if (tempName == null) {
			tempName = name;
		}
		
		// The inherited builder and the connection passed in are handed over as separate
		// arguments.
		return new MQTTEnablementConfigurationSourceImpl(tempName, connectionData, this, connection, config);
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.RequestableSource#request(java.lang.String)
	 */
	public void request(String... identifiers) {
		connection.sendMessage(this.getName(), "request", identifiers);
	}

	/**
	 * Left empty, so a new listener receives only payloads that arrive after it is added.
	 */
	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener) {
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	private class SourceUpdateJob extends Thread {
		
		private String topic;
		private static final int SECONDS_TO_MILLIS = 1000;
		
		SourceUpdateJob(String topic) {
			this.topic = topic;
		}
		
		public String getTopic() {
			return topic;
		}

		@Override
		public String toString() {
			return getTopic();
		}

		@Override
		public void run() {
			boolean keepRunning = true;
			while (keepRunning) {
				long timeToSleep = 2 * SECONDS_TO_MILLIS;
				byte[] dataFromSource = connection.getTopicData(topic);
				// Keeps reading until getTopicData returns null, so a backlog is emptied before
				// the thread sleeps.
				while (dataFromSource != null) {
					synchronized (listenerListLock) {
						for (SourceListener slicer : sourceListeners) {
							if (dataFromSource != null) {
								slicer.notifySourceChanged(new ByteArrayInputStream(dataFromSource));
							}
						}
						
						// Preferences are read for each payload, so a change takes effect on the
						// next one.
						if (preferences.useBackingFiles()) {
							try {
								writeDataToFile(dataFromSource);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					dataFromSource = connection.getTopicData(topic);
				}
				if (shutdown) {
					return;
				}
				try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @see com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.SourceImpl#deleteBackingFile()
	 */
	@Override
	public void deleteBackingFile() {
		dataFileStorage.deleteBackingFile();
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.SourceImpl#swapBackingFiles()
	 */
	@Override
	public void swapBackingFiles() {
		dataFileStorage.swapBackingFiles();
	}

	/**
	 * Writes Data to File
	 * A header must be written to the file before data is written.
	 * @throws IOException 
	 */
	private int writeDataToFile(byte[] dataFromMQTTSource) throws IOException {
		int lengthWritten = 0;
        
		if (dataFromMQTTSource != null && dataFileStorage.getOutputStream() != null) {
			synchronized(dataFileStorage.getLock()) {
				// If this payload would push the file past the configured size, the marshaller
				// saves first; for example, length 900 plus 200 bytes against a limit of 1000
				// triggers a save.
				if (dataFileStorage.getLength() + dataFromMQTTSource.length > preferences.getBackingFileSize()) {
					marshaller.save();
				}
				if (!sourceHeaderRead){
					if (checkForHeader(dataFromMQTTSource)) {
						sourceHeaderRead = true; 
						dataFileStorage.getOutputStream().write(dataFromMQTTSource, 0, dataFromMQTTSource.length);
					}
				} else {
					dataFileStorage.getOutputStream().write(dataFromMQTTSource, 0, dataFromMQTTSource.length);
				}
				lengthWritten = dataFromMQTTSource.length;
				// Flushed after each payload so the file holds every accepted payload.
				dataFileStorage.getOutputStream().flush();
			}
		}
		return lengthWritten;
	}
	
	/**
	 * Check for Source Header information
	 * "HCTH"
	 */
	private boolean checkForHeader(byte[] dataFromMQTTSource) {
		String headerString = "HCTH";
		// Only the "trace" topic is checked; every other topic passes at once.
		if (!this.getName().equals("trace")){
			return true;
		}
		else if (dataFromMQTTSource != null && dataFromMQTTSource.length >= headerString.length()){
			// Decodes the first four bytes with the platform charset; payloads shorter than four
			// bytes fail.
			String header = new String(dataFromMQTTSource,0,headerString.length());
			if (!header.equals(headerString)){
				return false;	
			}
			else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @see com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.SourceImpl#getBackingStream()
	 */
	@Override
	public InputStream getBackingStream() {
		// headerInformation stays an empty array in this class.
		return dataFileStorage.getBackingStream(headerInformation);
	}

}
