package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The rows of the found JVMs table: the agent connections found by the search.
 */
public class JVMListContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object input) {
		if (input instanceof List) {
			return ((List<?>) input).toArray();
		}
		return new Object[0];
	}

	public void dispose() {
		// nothing held
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the connections are read from the input each time
	}
}
