package com.ibm.java.diagnostics.visualizer.gui.viewers;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Viewers that can report and jump to the sequence ID of the data shown; when isSequenceAware is
 * false, getSequenceUID may return an unset value and getSelectionProvider may return null.
 */
public interface SequenceAwareViewer {

	/**
	 * Return the current sequence we are looking at at this time.
	 */
	public int getSequenceUID();

	/**
	 * Change the current sequence for our viewer.
	 */
	public void gotoSequenceUID(int sequenceUID);

	/**
	 * Determines whether this viewer is aware of the sequence number or not.
	 * Some viewers won't have a sequence number, because no grouping is being
	 * represented.
	 *
	 * @return 'true' if the viewer displays data grouped in sequences, 'false'
	 *         if not.
	 */
	public boolean isSequenceAware();

	/**
	 * Returns the Selection Provider used by this viewer
	 */
	public ISelectionProvider getSelectionProvider();
}
