package com.ibm.java.diagnostics.common.extensions.display;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import java.util.List;

import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a common interface for defining a graph implementation.
 * The displayers are just part of the tool UI and are acted upon by the tool
 * provider, so it is not important what the return values of the displays are.
 * 
 */
public interface DataDisplayer
{
	
	/**
	 * Initialise the displayer
	 * @param parent The parent composite
	 */
	public void initialiseDisplayer(Composite parent);
	
	/**
	 * Displays the given data
	 *
	 * @param data the data to be displayed
	 * @param outputProperties further metadata detailing with which to display the data
	 * @return OS image which can be rendered into the graph
	 */
	public Object display(List<Data> data, OutputProperties outputProperties);
	
	/**
	 * Save the data to a given file path.
	 *
	 * @param filePath - the path to save the data.
	 * @throws JavaDiagnosticsException The graph was unable to save to the given path.
	 */
	public void save(String filePath) throws JavaDiagnosticsException;
	
	/**
	 * Whether or not this saving implementation can support the user saying that they want a directory.
	 *
	 * @return true if a directory can be used to save a file, false if it can't.
	 */
	public boolean isSaveAsDirectory();
	
	/**
	 * Return an array of the supported file extensions.
	 * These extensions are used when the user saves to a file, 
	 * and whatever extensions are present will appear in the tick boxes
	 * @return An array of strings representing the extensions, e.g. *.png
	 */
	public String[] getFileSaveExtensions();
	
	/**
	 * This method is called when the UI wants to print the data the displayer is displaying 
	 * @param printer	The print that is going to be printed to
	 * @throws JavaDiagnosticsException	Thrown in the event of an error with the printer 
	 */
	public void print(Printer printer) throws JavaDiagnosticsException;
		
	/**
	 * Method called when the displayer is going to be disposed of.
	 * Use this method to clean up and dispose any UI elements that have been created by your displayer
	 */
	public void dispose();
	
}
