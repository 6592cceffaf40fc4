/*
 * Declares the operations a marshaller offers: saving collected data to a file, handing the data
 * model and output properties to listeners, registering sources, queuing jobs and slicers, and
 * tuning post-processing and compression. Callers attach listeners through getData and
 * getOutputProperties and detach them with the matching remove methods. Work enters through
 * addSource, addToQueue and addJobToQueue, and callers can wait for it with
 * blockUntilParsingCompleted or poll isQueueEmpty. Event objects for each monitored category are
 * exposed through their own getters.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.SocketEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadEvent;
import com.ibm.java.diagnostics.healthcenter.sources.Slicer;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface Marshaller {

	/**
	 * Both save overloads return a boolean and may throw IOException; this one takes an explicit
	 * file path, while the later no-argument form takes none.
	 */
	boolean save(String filepath) throws IOException;

	void saveBackingHCD(String hcdFile) throws IOException;

	/**
	 * Save the data out to file
	 */
	public boolean save() throws IOException;
	
	public Data getData(DataListener listener);

	public void removeDataListener(DataListener listener);

	public OutputProperties getOutputProperties(
			OutputPropertiesListener listener);

	public void removeOutputPropertiesListener(OutputPropertiesListener listener);

	public void addSource(Source trcSource);

	public void removeSource(Source clfSource);

	public void outputPropertiesChanged(OutputPropertiesChangedEvent opce);

	public void setOutputFolder(String string);

	public void addJobToQueue(HealthCenterJob hcJob);

	/**
	 * The lock is typed as a plain Object, so callers can use it as a monitor when coordinating
	 * with the queue fed by addToQueue and addJobToQueue.
	 */
	public Object getQueueLock();

	public void addToQueue(Slicer slicer);

	public Collection<Source> getSources();

	/**
	 * The wait limit is in milliseconds, as the parameter name says.
	 */
	public void blockUntilParsingCompleted(int millis);

	public void setPostprocessingFrequency(int mSeconds);

	public GCEvent getGCEvent ();
	public FileEvent getFileEvent ();
	public SocketEvent getSocketEvent ();
	public CpuEvent getCpuEvent ();
	public NativeMemoryEvent getNativeMemoryEvent ();
	public ClassesEvent getClassesEvent ();
	public ThreadEvent getThreadEvent ();
	public LockingEvent getLockingEvent ();
	public ProfilingEvent getProfilingEvent ();
	public ClassHistogramEvent getClassHistogramEvent ();

	/**
	 * Each frequency setter has a matching clear method declared just below.
	 */
	public void setCompressingFrequency(int frequency);

	public void clearPostprocessingFrequency();
	public void clearCompressingFrequency();

	/**
	 * Incremental post-processors are held as a List while the chain is an array, and the setters
	 * below take the same shapes.
	 */
	public List<PostProcessor> getIncrementalPostProcessors();
	public PostProcessor[] getPostProcessorChain();

	public void setIncrementalPostProcessors(List<PostProcessor> processors);
	public void setPostProcessorChain(PostProcessor[] processors);

	public boolean isQueueEmpty();

	public boolean isEventOnlyMode();
	public void setEventOnlyMode(boolean value);

}
