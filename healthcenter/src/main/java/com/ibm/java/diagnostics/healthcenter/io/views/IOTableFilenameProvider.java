/*
 * Table label provider for the file name column. It shows an I/O data point's comment and gives an
 * empty string for any other element.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.healthcenter.io.IODataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class IOTableFilenameProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		// Starts as an empty string so that non-I/O rows show a blank cell instead of toString
		// output.
		String returnVal = "";
		
		if (element instanceof IODataPointImpl) {
			IODataPointImpl dp = (IODataPointImpl)element;

			returnVal = dp.getComment();
		}
		
		return returnVal;
	}

}
