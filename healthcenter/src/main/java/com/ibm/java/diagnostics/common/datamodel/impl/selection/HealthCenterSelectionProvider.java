/*
 * JFace selection provider that stores one selection and passes each new one to every registered
 * listener, synchronously on the calling thread. A null selection is replaced by the empty
 * structured selection, so getSelection never returns null.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.selection;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Holds the current selection of a displayer and tells its listeners when it changes.
 */
public class HealthCenterSelectionProvider implements ISelectionProvider {

	/**
	 * Copy-on-write set: a listener can add or remove listeners during notification without a
	 * ConcurrentModificationException, and a listener added twice is notified once.
	 */
	private final Set<ISelectionChangedListener> listeners = new CopyOnWriteArraySet<ISelectionChangedListener>();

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
		// Listeners are notified even when the new selection equals the current one.
		this.selection = selection == null ? StructuredSelection.EMPTY : selection;
		// One event object is built and shared by all listeners.
		SelectionChangedEvent event = new SelectionChangedEvent(this, this.selection);
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}
}
