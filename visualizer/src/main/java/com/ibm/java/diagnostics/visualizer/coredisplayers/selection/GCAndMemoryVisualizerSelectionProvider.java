/*
 * Stores one selection, empty until set, and on every setSelection call first records the new
 * value and then hands one SelectionChangedEvent, with this provider as its source, to each
 * registered listener.
 */
package com.ibm.java.diagnostics.visualizer.coredisplayers.selection;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Holds the current selection of a displayer and tells its listeners when it changes.
 */
public class GCAndMemoryVisualizerSelectionProvider implements ISelectionProvider {

	/**
	 * A listener added twice is kept once, and the loop in setSelection walks a snapshot of the
	 * list.
	 */
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();

	private ISelection selection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		// Stored before notifying, so a listener that calls getSelection sees the new value; an
		// unchanged selection still notifies.
		this.selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}
}
