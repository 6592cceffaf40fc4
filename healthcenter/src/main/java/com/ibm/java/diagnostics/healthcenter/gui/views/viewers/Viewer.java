package com.ibm.java.diagnostics.healthcenter.gui.views.viewers;

import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;

import org.eclipse.ui.IEditorPart;

/**
 * Contract for an editor-style viewer backed by a DataDisplayer that follows data and output
 * property changes.
 */
public interface Viewer extends IEditorPart, OutputPropertiesListener,
        DataListener {

	/**
	 * Refreshes the display.
	 */
    public void updateDisplay();

	/**
	 * Saves the viewer's content.
	 * @param name the filename to save to
	 */
	public void save(String name);

	/**
	 * Convenience method returning the set of file extensions supported for
	 * save. This may be null if there are no saves possible.
	 * 
	 * @return the array of extensions (without the dot), or null if none are
	 *         supported.
	 */
	public String[] getFileSaveExtensions();
	
	/**
	 * Returns whether or not the save chooser should also provide folder
	 * selection
	 * 
	 * @return true if the save needs to be done to a directory structure
	 */
	public boolean saveAsDirectory();

	/**
	 * Method to send the viewer to the printer.
	 */
	public void print();

	/**
	 * Sets the {@link DataDisplayer} that powers this viewer
	 * @param displayer
	 */
	public void setDisplayer(DataDisplayer displayer);

	/**
	 * @return the displayer name
	 */
	public String getDisplayerName();

	
	/**
	 * Called to prepare the viewer for use; a JavaDiagnosticsException reports that setup failed.
	 */
	public void init() throws JavaDiagnosticsException;
}
