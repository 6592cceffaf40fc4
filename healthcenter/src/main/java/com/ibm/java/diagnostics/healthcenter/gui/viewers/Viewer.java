package com.ibm.java.diagnostics.healthcenter.gui.viewers;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;

import java.util.List;

/**
 * Viewers are responsible for updating whenever the data or output properties
 * they show have changed and the display needs to be re-rendered.
 */
public interface Viewer extends OutputPropertiesListener, DataListener {
	/**
	 * Replaces the data being shown. AbstractViewer also marks the display dirty and re-renders
	 * immediately, so callers need not call updateDisplay afterwards.
	 */
	public void setFieldsToDisplay(List<Data> dataList);

	/**
	 * Re-renders the display. Consider subclassing AbstractViewer for help with this.
	 */
	public void updateDisplay();
		
	/**
	 * Save the displayed output to file.
	 * 
	 * @param fileName - the file to save to 
	 */
	public void save(String fileName);

	/**
	 * The list of strings to describe acceptable save types.
	 * e.g. .htm, .html
	 */
	public String[] getFileSaveExtensions();
	
	/**
	 * When this method returns true then the save() method should be called with a file name
	 * that represents a directory that can be saved to.
	 */
	public boolean saveAsDirectory();

	/**
	 * Set the displayer used to view the data, the Viewer only keeps track of the current displayer.
	 * 
	 * @param displayer the renderer for the current data
	 */
	public void setDisplayer(DataDisplayer displayer);
	
	/**
	 * This is invoked as soon as the viewer has been constructed. This should initialise any OutputProperties
	 * that the viewer has.
	 * 
	 * @throws JavaDiagnosticsException 
	 */
	public void init() throws JavaDiagnosticsException;
}
