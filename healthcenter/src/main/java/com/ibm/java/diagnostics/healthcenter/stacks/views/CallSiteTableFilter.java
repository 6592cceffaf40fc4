package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.stacks.StackTableRow;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filters out rows whose call site does not match the filter text above the table, or whose sample count does not
 * exceed the filter number.
 */
public class CallSiteTableFilter extends AbstractTableFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Anything that is not a StackTableRow is never filtered out.
		if (!(element instanceof StackTableRow)) {
			return true;
		}
		StackTableRow row = (StackTableRow)element;

		boolean selected = false;
		// Both tests must pass: the call site must contain a match of the pattern anywhere, and
		// the count must be strictly greater, so a filter number of 5 hides a row with 5 samples.
		if (matchPattern.matcher(row.getCallSite()).find() && row.getGetSampleCount() > filterNumber) {
			selected = true;
		}
		return selected;
	}
}
