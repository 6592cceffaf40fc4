/*
 * Label provider for the open-time column. It shows an I/O data point's x value with its units,
 * and an empty string for any other element.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.healthcenter.io.IODataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class IOTableTimestampProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {

		if (element instanceof IODataPointImpl) {
			IODataPointImpl dp = (IODataPointImpl)element;

			return dp.formatXWithUnits();
		}
		
		return "";
	}

}
