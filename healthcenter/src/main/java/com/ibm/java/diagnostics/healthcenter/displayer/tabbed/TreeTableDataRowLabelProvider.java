/*
 * Supplies the text for one fixed column index of a JFace viewer. A TableDataRow shows its cell at
 * that index. Any other element is shown only in column index 1. formatObject renders Doubles with
 * NumberFormatter.prettyString, leaves collections blank and uses toString for everything else.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;

import java.util.Collection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class TreeTableDataRowLabelProvider extends ColumnLabelProvider {
	private final int index;

	public TreeTableDataRowLabelProvider(int index) {
		super();
		this.index = index;

	}

	@Override
	public String getText(Object element) {
		String cellContents = null;
		if (element instanceof TableDataRow) {
			final Object[] row = ((TableDataRow) element).getRowData();
			// The index must lie within the row array; a shorter row throws
			// ArrayIndexOutOfBoundsException, and a null cell leaves the text null.
			Object object = row[index];
			if (object != null) {
				cellContents = formatObject(object);
			}
		} else if (index == 1) {
			cellContents = formatObject(element);
		}
		return cellContents;
	}

	/**
	 * @param object object to be formatted
	 * @return a string representation of the object 
	 */
	private String formatObject(Object object) {
		String cellContents = null;
		if (object instanceof Double)
			cellContents = NumberFormatter.prettyString(((Double)object).doubleValue());
		else if (object instanceof Collection) {
			// Collections are not displayed
			cellContents = null;
		} else
			cellContents = object.toString();
		return cellContents;
	}

}
