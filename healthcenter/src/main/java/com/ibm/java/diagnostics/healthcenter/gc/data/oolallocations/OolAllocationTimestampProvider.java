/*
 * Labels a table column with the timestamp of each out-of-line allocation data point, formatted
 * from its X value with units; other elements fall back to toString.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class OolAllocationTimestampProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof OutOfLineAllocationDataPoint) {
			OutOfLineAllocationDataPoint dp  = (OutOfLineAllocationDataPoint) element;		
			return dp.formatXWithUnits();
		}
		return element.toString();
	}
	
	

}
