/*
 * Supplies the text for a table column from a network data point: the point's x value formatted
 * with its units, or an empty string for any other element.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class NetworkTableTimestampProvider extends ColumnLabelProvider {
	
	@Override
	public String getText(Object element){
		if(element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			return dp.formatXWithUnits();
		}
		return "";
	}
}
