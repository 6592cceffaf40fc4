package com.ibm.java.diagnostics.visualizer.display;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

/**
 * Interface for all classes capable of visually displayed (and saving) @ref
 * DataSet "DataSets". This interface will need to be implemented for any new
 * class in order for it to be displayed and saved by the application.
 * 
 */

public interface DataDisplayer {

	/**
	 * Displays (into a given Composite) a given scheme with a given @ref
	 * GraphProperties "GraphProperties" object.
	 * 
	 * @param dataSet          scheme to be displayed.
	 * @param outputProperties GraphProperties to be applied.
	 * @return the Composite
	 */
	public Object display(DataSet dataSet, OutputProperties outputProperties);

	/**
	 * Saves the current display to a given file. The file extension (if required for
	 * correct functioning) will be allocated prior to saving. If no file extension is
	 * allocated, then the default file extensions will be applied
	 * 
	 * @param fileName         fileName to save as.
	 */
	public void save(String fileName) throws GCAndMemoryVisualizerException;

	/**
	 * returns true if the displayer saves as a directory.
	 * 
	 * @return
	 */
	public boolean isSaveAsDirectory();

	/**
	 * Returns the file extensions that can be save with this displayer
	 * 
	 * @return
	 */
	public String[] getFileSaveExtensions();

	/**
	 * Return the default file extension to use for saving.
	 * 
	 * @return
	 */
	public String getDefaultFileSaveExtension();

	/**
	 * Print command should be implemented as a save to file followed by sending the
	 * image apppropriately to the printer.
	 */
	public void print() throws GCAndMemoryVisualizerException;

	/**
	 * Perform the dispose operation on the displayer
	 */
	public void dispose();

	/**
	 * Copy the current display to the system clipboard.
	 */
	public void copyToClipboard();
}//DataDisplayer
