/*
 * Receives Health Center data for one named topic over an MQTT connection and passes it to
 * registered listeners. The constructor starts a background poller that asks the connection for
 * queued messages, drains every one of them, and gives each message to all listeners under
 * listenerListLock. When the storage preferences say so, it also appends each message to a backing
 * file, asking the marshaller to save first if the file would grow past the size limit.
 * internalShutdown sets a flag that the poller checks between polls. spawnConfigurationSource
 * builds a configuration source whose name is derived from this topic.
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
import java.util.Iterator;

/**
 * MQTTSourceImpl is the subscriber side of a source for Health Center Data
 * 
 */
public class MQTTSourceImpl extends SourceImpl implements RequestableSource {

	/**
	 * Set from the builder passed to the constructor; the poller reads topic data from it and
	 * request sends messages through it.
	 */
	private MQTTConnectionDataImpl connection; 
	private byte[] headerInformation;
	/**
	 * Starts false and becomes true once the first message that passes checkForHeader is written;
	 * until then, messages that fail the check still reach listeners but are not written to the
	 * backing file.
	 */
	private boolean sourceHeaderRead;
	private DataStoragePreferenceHelper preferences; 
	/**
	 * Reference to the java agents marshaller.
	 */
	private Marshaller marshaller;
	private DataFileStorage dataFileStorage;
    /**
     * The poller only reads this after it has drained the queue, so it stops at its next empty
     * poll rather than at once.
     */
    private boolean shutdown;
	
	public MQTTSourceImpl(String name, ConnectionDataBuilder connectionData) {
		super(name, connectionData);
        headerInformation = new byte[0];
        sourceHeaderRead = false;
        shutdown = false;
        
        // The job is only started at the end of the constructor, so run sees connection,
        // dataFileStorage, marshaller and preferences already set.
        SourceUpdateJob updateJob = new SourceUpdateJob(name);
        connection = (MQTTConnectionDataImpl)connectionData;
        dataFileStorage = new DataFileStorage(name);
        dataFileStorage.setupFiles();
        
    	marshaller = MarshallerImpl.getMarshaller();
    	preferences = new DataStoragePreferenceHelper();
    	updateJob.start();
	}
	
	@Override
	public void internalShutdown() {
		dataFileStorage.internalShutdown();
		shutdown = true;
	}
    
    /**
     * Maps the topic name, ignoring case, to a configuration source name: for example "CPU"
     * becomes "CpuSource", and any name not listed is used unchanged. This source is passed in as
     * the parent.
     */
    public Source spawnConfigurationSource(MQTTConnectionDataImpl connection, String config){
        String name = this.getName();
        String tempName = null;
        // Hijack some topics for config sources
        if (name.equalsIgnoreCase("classhistogram")){
        	tempName = "ClassHistogramSource";
        } else if (name.equalsIgnoreCase("cpu")){
        	tempName = "CpuSource";
        } else if (name.equalsIgnoreCase("environment")){
        	tempName = "EnvironmentSource";
        } else if (name.equalsIgnoreCase("locking")) {
        	tempName = "JLASource";
        } else if (name.equalsIgnoreCase("memory")){
        	tempName = "MemorySource";
        } else if (name.equalsIgnoreCase("memorycounters")){
        	tempName = "MemoryCountersSource";
        } else if (name.equalsIgnoreCase("methoddictionary")){
        	tempName = "MethodDictionarySource";
        } else if (name.equalsIgnoreCase("threads")){
        	tempName = "ThreadsSource";
        } else if (name.equalsIgnoreCase("trace")){
        	tempName = "TRACESubscriberSource";
        }
        if (tempName == null)  tempName = name;
        return new MQTTEnablementConfigurationSourceImpl(tempName, connectionData, this, connection, config);
    }

    
	@Override
	public void request(String... identifiers) {
		// Sends a "request" message on this source's own topic name, carrying the given
		// identifiers.
		connection.sendMessage(getName(), "request", identifiers);
	}

	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener) {
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
    private class SourceUpdateJob extends Thread {
        private String topic;

		private static final int SECONDS_TO_MILLIS = 1000; 
        
        SourceUpdateJob(String topic){
        	this.topic = topic;
        }
        
        public String getTopic() {
			return topic;
		}
        
        @Override
    	public String toString() {
    		return getTopic();
    	}
        
        public void run(){
            boolean keepRunning = true;
            // Two seconds between polls once the queue is empty.
            long timeToSleep = 2 * SECONDS_TO_MILLIS;
            
            while (keepRunning){
                byte[] dataFromSource;
                dataFromSource = connection.getTopicData(topic);
                // getTopicData returning null ends the drain, so a burst of queued messages is
                // delivered without sleeping between them.
                while (dataFromSource != null){
                	// Holding the listener lock for both delivery and the file write keeps the
                	// listener list steady while it is iterated, and writes messages to the file
                	// in delivery order.
                	synchronized (listenerListLock) {
						Iterator<SourceListener> iterator = MQTTSourceImpl.this.sourceListeners.iterator();
						while (iterator.hasNext()) {
							SourceListener slicer = iterator.next();
							if (dataFromSource != null) {
								// A new stream over the same array for each listener means one
								// listener's reads do not move another listener's position.
								slicer.notifySourceChanged(new ByteArrayInputStream(dataFromSource));
							}
						}
                    	if (preferences.useBackingFiles()){
                    		try {
								writeDataToFile(dataFromSource);
							} catch (IOException e) {
								e.printStackTrace();
							}
                    	}
                	}
                	dataFromSource = connection.getTopicData(topic);
                }
                if (shutdown) return;
                try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
    }
    
	@Override
	public void deleteBackingFile() {
		dataFileStorage.deleteBackingFile();
	}
	
	@Override
	public void swapBackingFiles(){
		dataFileStorage.swapBackingFiles();
	}

	/**
	 * Returns the message length, or 0 when the data is null or the storage has no output stream.
	 * The write happens under the storage lock.
	 */
	private int writeDataToFile(byte[] dataFromMQTTSource) throws IOException{
		int lengthWritten = 0;
		if (dataFromMQTTSource != null && dataFileStorage.getOutputStream() != null) {
			synchronized(dataFileStorage.getLock()) {
				
		    	// For example, with a file length of 900, a 200-byte message and a 1000-byte
		    	// limit, 1100 is over 1000, so marshaller.save() runs before this message is
		    	// written.
		    	if (dataFileStorage.getLength() + dataFromMQTTSource.length > preferences.getBackingFileSize()){
		    		marshaller.save();
		    	}
				
				if (!sourceHeaderRead) {
					if (checkForHeader(dataFromMQTTSource)) {
						sourceHeaderRead = true;
						dataFileStorage.getOutputStream().write(dataFromMQTTSource, 0, dataFromMQTTSource.length);
					}
		        } else {
					dataFileStorage.getOutputStream().write(dataFromMQTTSource, 0,dataFromMQTTSource.length);
		        }
		        lengthWritten = dataFromMQTTSource.length;
		        // Flushing after each message keeps the file current for anything that reads it
		        // while it is open.
		        dataFileStorage.getOutputStream().flush();
			}
		}
		return lengthWritten;
	}
	
	/**
	 * Only a source named exactly "trace" (case-sensitive, unlike spawnConfigurationSource) is
	 * checked; its message must be at least four bytes long, and those bytes, decoded with the
	 * platform charset, must read "HCTH".
	 */
	private boolean checkForHeader(byte[] dataFromMQTTSource) {
		
		if (!getName().equals(
				"trace")) {
			//all other sources do not have the HCTH header so return true
			//since we want to keep these messages
			return true;
		} 
		//have a trace source so check for HCTH
		if(dataFromMQTTSource == null || dataFromMQTTSource.length < 4){
			return false;
		}
		
		String header = new String(dataFromMQTTSource, 0, 4);
		if (!header.equals("HCTH")) {
			return false;
		}
		
		return true;
	}

	@Override
	public InputStream getBackingStream() {
		// The storage builds the returned stream from headerInformation, which the shown code sets
		// only in the constructor.
		return dataFileStorage.getBackingStream(headerInformation);	
	}
}
