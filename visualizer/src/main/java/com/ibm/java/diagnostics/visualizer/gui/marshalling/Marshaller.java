package com.ibm.java.diagnostics.visualizer.gui.marshalling;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.impl.marshalling.DataSetListener;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface to an object which marshals the interactions between the UI, the
 * parsing capabilities and the recommendations capabilities.
 */
public interface Marshaller {

	/**
	 * Fetch the currently active data set. In general this will only be called
	 * by the UI at startup (to obtain the default data tree).
	 * 
	 * @param listener
	 * 			The listener to be notified when the data is updated
	 * @return
	 * 			the Data Set
	 */
	public DataSet getDataSet(DataSetListener listener);

	/**
	 * Determines whether temporal data is to be converted, and if so to which
	 * units. The selection is managed by OutputProperties. The source
	 * properties may be updated whenever the x range of the data list is reset
	 * for any reason.
	 * 
	 * @param listener
	 * 			The listener to be notified when the output properties change
	 * @return
	 * 			the Output Properties
	 */
	public OutputProperties getOutputProps(OutputPropertiesListener listener);
	
	/**
	 * Add a source to the dataset
	 * 
	 * @param source the source to add to the dataset
	 * 
	 * @throws GCAndMemoryVisualizerParsedDataCorruptedException 
	 * 						   If an unrecoverable error occurred in processing the source data
	 */
	public void addSource(Source source) throws GCAndMemoryVisualizerParsedDataCorruptedException;
	
	/**
	 * remove a source from the dataset
	 * 
	 * @param source the source to remove from the dataset
	 */
	public void removeSource(Source source);
	
	
	/**
	 * @return A list of all the sources which the DataSet is based upon
	 */
	public List<Source> getSources();

	/**
	 * Allows the UI thread to hold while the data is being processed & it's
	 * visualisation updated
	 * @return the status of the data updated operation
	 */
	public IStatus waitForDatasetUpdates();
}
