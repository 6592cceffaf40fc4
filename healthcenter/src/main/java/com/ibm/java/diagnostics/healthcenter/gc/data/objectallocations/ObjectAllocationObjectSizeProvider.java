/*
 * Labels a table column with the object size of each allocation-threshold data point; elements of
 * any other type are shown through their own toString.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ObjectAllocationObjectSizeProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof AllocationThresholdDataPointImpl) {
			AllocationThresholdDataPointImpl dp  = (AllocationThresholdDataPointImpl) element;
			// The size is the point's Y value with units.
			String objectSize = dp.formatYWithUnits();
			return objectSize;
		}
		return element.toString();
	}

}
