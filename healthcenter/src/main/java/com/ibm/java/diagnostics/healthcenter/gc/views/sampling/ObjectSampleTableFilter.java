package com.ibm.java.diagnostics.healthcenter.gc.views.sampling;

import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.GCSampleTableRow;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;

import org.eclipse.jface.viewers.Viewer;

/**
 * Keeps the sampled object rows whose class name matches the filter text; other rows stay.
 */
public class ObjectSampleTableFilter extends AbstractTableFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (!(element instanceof GCSampleTableRow)) {
			return true;
		}
		String className = ((GCSampleTableRow) element).getClassName();
		// Rows without a class name are always hidden; find() accepts a match anywhere in the
		// name, not only the whole name.
		return className != null && matchPattern.matcher(className).find();
	}
}
