package com.ibm.java.diagnostics.common.extensions.display;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Implemented by a Displayer that has agreed sequenceIDs across the multiple visualisation technologies used for the same result set.  
 * Implementation of this interface will enable selection listeners to be registered for each graph that has implemented this interface 
 * in order to force corresponding events on the other graphs. There is more 
 * detailed information attached to the methods.
 * 
 */
public interface SequenceIDAwareDisplayer extends DataDisplayer {

	/**
	 * Notifies the tool about the new SequenceID to show. This allows other displayers to be notified and hence it
	 * helps to make a unified set of displayers for the one result.
	 * @param newUID The UID this displayer is working with
	 */
	public void goToSequenceUID(int newUID);

	/**
	 * Returns the SequenceID associated with the ISelection.
	 * @param newSelection The selection the tool is notifying the displayer about
	 * @return The SequenceID that should receive notification
	 */
	public int getSequenceUID(ISelection newSelection);
	
	/**
	 * This method should return a selection provider which is capable of identifying which objects
	 * within the graph are selected and will return the correct properties for it. This method must
	 * not return null otherwise the tool will throw exceptions.
	 * @return The selection provider for this displayer
	 */
	public ISelectionProvider getSelectionProvider();
	
	
}
