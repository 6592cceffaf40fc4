/*
 * Declares the operations a marshaller offers: managing the sources it reads, queuing slicers and
 * jobs for processing, and handing out data and output properties to listeners. It also tunes how
 * often post-processing and compression run and saves results with or without an explicit path.
 * Only signatures are given here, so ordering and threading rules come from the implementations.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.sources.Slicer;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface Marshaller {

	public boolean save(String path) throws IOException;
	public void saveBackingHCD(String path) throws IOException;
	public boolean save() throws IOException;
	/**
	 * Takes a listener along with the data and pairs with removeDataListener, as
	 * getOutputProperties pairs with removeOutputPropertiesListener.
	 */
	public Data getData(DataListener listener);
	public void removeDataListener(DataListener listener);
	public OutputProperties getOutputProperties(OutputPropertiesListener listener);
	public void removeOutputPropertiesListener(OutputPropertiesListener listener);
	public void addSource(Source src);
	public void removeSource(Source src);
	public void outputPropertiesChanged(OutputPropertiesChangedEvent e);
	public void setOutputFolder(String path);
	public void addJobToQueue(HealthCenterJob job);
	public Object getQueueLock();

	public void addToQueue(Slicer slicer);
	public Collection<Source> getSources();
	public void blockUntilParsingCompleted(int timeout);
	
	/**
	 * Sets the frequency that post processing actions will be run.
	 * @param iterations
	 */
	public void setPostprocessingFrequency(int iterations);

	/**
	 * Sets the frequency that compression actions will be run.
	 * @param iterations
	 */
	public void setCompressingFrequency(int iterations);
	
	/**
	 * Counterparts of the two frequency setters above.
	 */
	public void clearPostprocessingFrequency();
	public void clearCompressingFrequency();
	public List<PostProcessor> getIncrementalPostProcessors();
	public PostProcessor[] getPostProcessorChain();
	public void setIncrementalPostProcessors(List<PostProcessor> incrementalPostProcessors);
	public void setPostProcessorChain(PostProcessor[] overridingPostProcessors);
	public boolean isQueueEmpty();
}
