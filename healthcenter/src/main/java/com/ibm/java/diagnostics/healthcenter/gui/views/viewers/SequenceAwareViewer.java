package com.ibm.java.diagnostics.healthcenter.gui.views.viewers;

import org.eclipse.jface.viewers.ISelectionProvider;

public interface SequenceAwareViewer {

	/**
	 * Returns the sequence UID the viewer is currently at.
	 */
	int getSequenceUID();

	/**
	 * Tells the viewer instance to go to the passed sequenceUID
	 * @param sequenceUID
	 */
	void gotoSequenceUID(int sequenceUID);

	/**
	 * 
	 * @return true if the displayer is a {@link SequenceIDAwareDisplayer}
	 */
	boolean isSequenceAware();

	
	/**
	 * Supplies the selection that tracks the viewer's current position.
	 */
	public ISelectionProvider getSelectionProvider();
}
