/*
 * Labels a table column with the top stack entry recorded in each out-of-line allocation data
 * point; any other element is shown through its own toString.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class OolAllocationRequestLocationProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof OutOfLineAllocationDataPoint) {
			OutOfLineAllocationDataPoint dp  = (OutOfLineAllocationDataPoint) element;		
			return dp.getStackTop();
		}
		return element.toString();
	}

}
