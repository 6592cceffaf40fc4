package com.ibm.java.diagnostics.visualizer.impl.marshalling;

import com.ibm.java.diagnostics.visualizer.data.DataSetChangedEvent;

/**
 * Listener for changes to DataSets
 */
public interface DataSetListener {
	/**
	 * Called with the event describing what changed in a DataSet.
	 */
	public void dataSetChanged(DataSetChangedEvent changeEvent);
}
