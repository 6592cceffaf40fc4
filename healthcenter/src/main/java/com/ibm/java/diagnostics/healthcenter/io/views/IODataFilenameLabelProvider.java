/*
 * Column label provider that shows an I/O data point's comment as the file name text, and falls
 * back to toString for any other kind of element.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.healthcenter.io.IODataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class IODataFilenameLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IODataPointImpl) {
			IODataPointImpl dp = (IODataPointImpl)element;
			String filename = dp.getComment();
			return filename;
		}
		return element.toString();
	}

}
