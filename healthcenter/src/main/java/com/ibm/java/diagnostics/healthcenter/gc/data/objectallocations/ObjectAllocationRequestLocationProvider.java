/*
 * Labels a table column with the top stack entry recorded in each allocation-threshold data point;
 * any other element is shown through its own toString.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ObjectAllocationRequestLocationProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof AllocationThresholdDataPointImpl) {
			AllocationThresholdDataPointImpl dp  = (AllocationThresholdDataPointImpl) element;		
			return dp.getStackTop();
		}
		return element.toString();
	}

}
