package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.Messages;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

/**
 * Class to manage incoming data
 *
 */
public class DataManager {
	
	/**
	 * map storing a queue of incoming data associated with an event type
	 */
	private HashMap<String,Queue<byte[]>> dataQueue;
	
	/**
	 * current size of the data queues (in bytes)
	 */
	private long dataQueueSize;
	
	/**
	 * maximum target size for the data queue (in bytes)
	 */
	private long dataQueueMax;
	
	/**
	 * level to which the queues should be reduced once queueSize has reached
	 * the dataQueueMax
	 */
	private long dataQueueCut;
	
	/**
	 * indicator as to whether the queues are currently being cut down
	 */
	private static boolean cuttingData;
	
	/**
	 * java.util.logging trace logger
	 */
	private static final Logger TRACE = LogFactory.getTrace(DataManager.class);

	/**
	 * construct the manager and initialise the queue map
	 */
	public DataManager(){
		dataQueue = new HashMap<String,Queue<byte[]>>();
		dataQueueSize = 0;
		// 100 * 1024 * 1024 = 104857600 bytes; the long cast is applied before multiplying so
		// large limits do not overflow int.
		dataQueueMax = (long) 100 * (1024*1024); // max 100MB data queue
		// 0.8 * 104857600 = 83886080 bytes, the level at which cutting stops.
		dataQueueCut = (long)(0.8 * dataQueueMax); // reduce to 80% when cutting
		cuttingData = false;
	}
	
	public void addData(String topic, byte[] data) {
		synchronized(dataQueue){
			// While cutting, incoming data is dropped and not counted, until readers drain the
			// queues below the cut level.
			if(!cuttingData){
				dataQueueSize += data.length; // add data queue size by size of this array
				// The chunk that crosses the limit is itself dropped, and its size is taken
				// out of dataQueueSize again.
				if(dataQueueSize >= dataQueueMax){ // if the queue size is bigger than size limit, cutting begins
					dataQueueSize -= data.length;
					// The flag is static, so cutting state is shared by every DataManager
					// instance.
					cuttingData = true;
					TRACE.warning(MessageFormat.format(Messages.getString("DataManager.data.cutting.start"), topic));
				} else { // else add the data to the queue
					
					Queue<byte[]> queue = null;
					if(dataQueue.containsKey(topic)){
						queue = dataQueue.get(topic);
					} else {
						queue = new ConcurrentLinkedQueue<byte[]>();
						dataQueue.put(topic, queue);
					}
					
					queue.add(data);
				}
			}
		}
	}
	
	public byte[] getData(String topic){
		byte[] data = null;
		synchronized (dataQueue) {
			Queue<byte[]> queue = null;
			if(dataQueue.containsKey(topic)){
				queue = dataQueue.get(topic);
				data = queue.poll();
				if(data != null) dataQueueSize -= data.length;
				// Cutting is cleared only on a read of a topic that already has a queue, even when
				// that read returns nothing.
				if(cuttingData && dataQueueSize <= dataQueueCut){
					cuttingData = false;  // stop cutting as we are below the set limit
					TRACE.warning(MessageFormat.format(Messages.getString("DataManager.data.cutting.stop"), topic));					
				}
			}
		}
		return data;
	}

	public void clearData() {
		synchronized(dataQueue){
			// For each key in the HashMap-Queue map
			for (String key : dataQueue.keySet()) {

				// If the key is in there (which it should be)
				if (dataQueue.containsKey(key)) {

					// Get the queue of data
					Queue<byte[]> queue = dataQueue.get(key);

					// For each element in the queue, take the element and decrement the total
					// queue size by the size of that element. This gets the size with respect
					// to the defined max size.
					int queueSize = 0;
					byte[] element;
					while ((element = queue.poll()) != null) {
						queueSize += element.length;
					}
					// Clearing subtracts only the bytes actually queued, which is all that the
					// total counts.
					this.dataQueueSize -= queueSize;
				}
			}
		}
	}
}
