package com.ibm.java.diagnostics.idde.wizards.pdnavigator.extensions;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A page offering a creation location.
 */
public interface ILocationPage {

	/**
	 * @param selection of creation location.
	 * @return true if this page applies to the selection
	 */
	public boolean isApplicable(IStructuredSelection selection);

	/**
	 * @return an id to uniquely identify the page
	 */
	public String getID();

	/**
	 * @return a label to describe the page
	 */
	public String getText();

	/**
	 * For the location page to build the new location based
	 * on the selected file.
	 * 
	 * @param file
	 */
	public void setCreationLocation(IResource file);

	/**
	 * @return <code>true</code> if the file was successfully processed.
	 * <code>false</code> indicates a problem.
	 */
	public boolean finish();

}
