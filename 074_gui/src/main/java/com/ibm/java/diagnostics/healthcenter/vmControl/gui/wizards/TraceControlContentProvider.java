package com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The rows of the trace point table: the entries of the requested trace point collection.
 */
public class TraceControlContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object input) {
		if (input instanceof Collection) {
			return ((Collection<?>) input).toArray();
		}
		return new Object[0];
	}

	public void dispose() {
		// nothing held
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the entries are read from the input each time
	}
}
