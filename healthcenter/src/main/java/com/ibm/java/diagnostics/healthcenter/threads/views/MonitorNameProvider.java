/*
 * Gives the monitor name column the comment of an EventDataPoint, and an empty string for any
 * other element.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class MonitorNameProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof EventDataPoint) {
			EventDataPoint dp = (EventDataPoint) element;
			return dp.getComment();
		} else {
			return "";
		}
	}
}
