package com.ibm.java.diagnostics.visualizer.gui.viewers;

import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.impl.marshalling.DataSetListener;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener;

import org.eclipse.ui.IEditorPart;

/**
 * An editor part that visualizes a data set in a specific fashion
 */
public interface Viewer extends IEditorPart, OutputPropertiesListener, DataSetListener {

	/**
	 * Calling these methods should cause the viewer to repaint itself
	 */
	void updateDisplay();

	/**
	 * Call to this method should save the current visualization as a graphical
	 * file
	 *
	 * @param name
	 *            the fully qualified name of the file being saved plus extension
	 */
	void save(String name);

	/**
	 * Copies the current visualization to the clipboard
	 */
	void copyToClipboard();

	/**
	 * Call to this method will retrieve the type of file(s) specific to a
	 * particular type of viewer
	 *
	 * @return String[] containing the file extensions of a particular type of
	 *         viewer
	 */
	String[] getFileSaveExtensions();

	/**
	 * Call to this method will determine whether a particular Viewer is saved
	 * as a singular file or directory of files instead
	 *
	 * @return boolean whether the save is to be done as a directory (TRUE) or
	 *         single entity (FALSE)
	 */
	boolean saveAsDirectory();

	/**
	 * Call to this method will cause the displayer to print its contents
	 */
	void print();

	/**
	 * Inform the viewer of the specific displayer to use
	 */
	void setDisplayer(DataDisplayer displayer);

	/**
	 * Accessor function to retreive the displayer's name
	 * @return The displayer's name if it has been set, or null if not
	 */
	String getDisplayerName();

	/**
	 * Method which handles all initialization necessary to create a viewer.
	 * Implementations should retrieve the DataSet and the OutputProperties
	 * from the editor who will contain this viewer
	 *
	 * @param editor
	 *            The editor in which this viewer will be placed
	 */
	void init(GCAndMemoryVisualizerTabbedEditor editor)
				throws GCAndMemoryVisualizerException;
}
