/*
 * Labels a table column with the timestamp of each allocation-threshold data point, formatted from
 * its X value with units; other elements fall back to toString.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ObjectAllocationTimestampProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof AllocationThresholdDataPointImpl) {
			AllocationThresholdDataPointImpl dp  = (AllocationThresholdDataPointImpl) element;		
			return dp.formatXWithUnits();
		}
		return element.toString();
	}

}
