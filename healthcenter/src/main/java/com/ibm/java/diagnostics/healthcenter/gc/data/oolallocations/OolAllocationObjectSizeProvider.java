/*
 * Labels a table column with the object size of each out-of-line allocation data point, formatted
 * from its Y value with units; other elements fall back to toString.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class OolAllocationObjectSizeProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof OutOfLineAllocationDataPoint) {
			OutOfLineAllocationDataPoint dp  = (OutOfLineAllocationDataPoint) element;
			String objectSize = dp.formatYWithUnits();
			return objectSize;
		}
		return element.toString();
	}

}
