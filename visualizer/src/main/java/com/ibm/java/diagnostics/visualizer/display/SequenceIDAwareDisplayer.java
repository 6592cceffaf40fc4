package com.ibm.java.diagnostics.visualizer.display;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * This interface is implemented by those DataDisplayers which understand the
 * file-local sequence UID of entries and can support selection of them, and
 * listener to such selections.
 * 
 */
public interface SequenceIDAwareDisplayer extends DataDisplayer {

	/**
	 * Goes to the point within the display corresponding to the given sequence UID.
	 * This method makes displays the table or graph in the region of a given
	 * sequence ID.
	 * 
	 * @param sequenceUID a UID to display in the centre of the table or graph
	 */
	public void goToSequenceUID(int sequenceUID);

	/**
	 * Gets the sequence uid.
	 * 
	 * @param s the selection
	 * @return the sequence uid
	 */
	public int getSequenceUID(ISelection s);

	/**
	 * Returns a selection provider which can be used to listen for events on the
	 * selection.
	 * 
	 * @return selection provider
	 */
	public ISelectionProvider getSelectionProvider();
}
