package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider used for showing open time data in a sockets table. The open time of a sockets
 * is the time at which it was opened.
 */
public class NetworkDataOpenTimeLabelProvider extends ColumnLabelProvider {

	/**
	 * Shows the formatted x value of a data point as its open time. Any other element falls back
	 * to toString, which throws on a null element.
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			String openTime = dp.formatX();
			return openTime;
		}
		return element.toString();
	}

}
