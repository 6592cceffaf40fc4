/*
 * Declares what a marshaller offers its callers: saving collected data to files, adding and
 * removing listeners for the data and the output properties, managing sources, queueing slicers
 * and jobs, and tuning post-processing and compression. Implementations also hand out one event
 * handler per kind of runtime data, such as GC, CPU, locking or native memory, through which
 * internal events are reached. Only signatures are fixed here, and how queueing, saving and
 * parsing work is left to each implementation.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.SocketEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.TprofEventHandler;
import com.ibm.java.diagnostics.healthcenter.sources.Slicer;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface Marshaller {

	/**
	 * Returns a boolean and may throw IOException, so callers must handle both a false result and
	 * an I/O failure; the no-argument save() below has the same shape without a file name.
	 */
	public boolean save(String filename) throws IOException;
	
	public void saveBackingHCD(String filename) throws IOException;

	public boolean save() throws IOException;

	/**
	 * Takes a listener while returning the Data, and pairs with removeDataListener, which takes
	 * the same listener type.
	 */
	public Data getData(DataListener listener);

	public void removeDataListener(DataListener listener);

	/**
	 * Pairs with removeOutputPropertiesListener in the same way that getData pairs with
	 * removeDataListener.
	 */
	public OutputProperties getOutputProperties(OutputPropertiesListener listener);

	public void removeOutputPropertiesListener(OutputPropertiesListener listener);
	
	public void addSource(Source source);
	
	public void removeSource(Source source);

	public void outputPropertiesChanged(OutputPropertiesChangedEvent oce);

	public void setOutputFolder(String folderPath);
	
	public void addJobToQueue(HealthCenterJob job);
	
	public Object getQueueLock();
	
	public void addToQueue(Slicer slicer);
	
	public Collection<Source> getSources();
	
	/**
	 * The argument is a count of seconds, and the method returns void, so the result cannot tell
	 * the caller whether parsing finished or the wait ran out.
	 */
	public void  blockUntilParsingCompleted(int secondsToWait);
	
	// PostProcessing
	
	public void setPostprocessingFrequency(int secondsToWait);
			
	// Internal Events
	
	public GCEventHandler getGCEventHandler();
	
	public ObjectAllocationEventHandler getObjectAllocationEventHandler();
	
	public FileEventHandler getFileEventHandler();
	
	public SocketEventHandler getSocketEventHandler();
	
	public CpuEventHandler getCpuEventHandler();
	
	public TprofEventHandler getTprofEventHandler();
	
	public NativeMemoryEventHandler getNativeMemoryEventHandler();
	
	public ClassesEventHandler getClassesEventHandler();
	
	public ThreadEventHandler getThreadEventHandler();
	
	public LockingEventHandler getLockingEventHandler();

	public ProfilingEventHandler getProfilingEventHandler();

	public ClassHistogramEventHandler getClassHistogramEventHandler();

	public void setCompressingFrequency(int secondsToWait);

	/**
	 * Counterpart of setPostprocessingFrequency, just as clearCompressingFrequency is the
	 * counterpart of setCompressingFrequency.
	 */
	public void clearPostprocessingFrequency();
	
	public void clearCompressingFrequency();

	public List<PostProcessor> getIncrementalPostProcessors();
	
	public PostProcessor[] getPostProcessorChain();

	public void setIncrementalPostProcessors(List<PostProcessor> incrementalPostProcessors);
	
	/**
	 * Takes an array, while setIncrementalPostProcessors takes a List; each setter has a matching
	 * getter above.
	 */
	public void setPostProcessorChain(PostProcessor[] incomingPostProcessor);
	
	public boolean isQueueEmpty();

	public boolean isEventOnlyMode();

	public void setEventOnlyMode(boolean eventOnlyMode);
	public int getMaxQueueSize();

	public boolean flushQueue();

	public void setFlushQueue(boolean value);
}
