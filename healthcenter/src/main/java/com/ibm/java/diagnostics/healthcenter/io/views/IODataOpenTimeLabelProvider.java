/*
 * Column label provider that shows an I/O data point's x value through formatX as the open time,
 * and uses toString for any other element.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.healthcenter.io.IODataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class IODataOpenTimeLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IODataPointImpl) {
			IODataPointImpl dp = (IODataPointImpl)element;
			String openTime = dp.formatX();
			return openTime;
		}
		return element.toString();
	}

}
