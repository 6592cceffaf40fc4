package com.ibm.java.diagnostics.healthcenter.gui.viewers;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Ability to set or get the sequence UID for types of viewer. These UIDs can be
 * used to set up links between editors.
 */
public interface SequenceAwareViewer {
	/**
	 * Returns the unique id for the sequence in the current viewer. If the viewer
	 * does not support the notion of a sequence number then this method should return -1.
	 * 
	 * @return sequence id or -1
	 */
	public int getSequenceUID();
	
	/**
	 * Configures this viewer to focus on the sequenceUID specified.
	 * 
	 * @param sequenceUID
	 */
	public void gotoSequenceUID(int sequenceUID);
	
	/**
	 * Does this viewer indicate particular sequences
	 */
	public boolean isSequenceAware(); 
	
	/**
	 * May return null. AbstractViewer returns null unless its displayer is a
	 * SequenceIDAwareDisplayer.
	 */
	public ISelectionProvider getSelectionProvider();
}
