/*
 * Gives the text for one fixed column index of a viewer showing TableDataRow elements. Doubles are
 * formatted with NumberFormatter.prettyString, null cells give null and other values use toString.
 * Elements that are not rows are shown only in column index 1.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class TableDataRowLabelProvider extends ColumnLabelProvider {
	private final int index;

	public TableDataRowLabelProvider(int index) {
		super();
		this.index = index;

	}

	@Override
	public String getText(Object element) {
		if (element instanceof TableDataRow) {
			final Object[] row = ((TableDataRow) element).getRowData();
			String cellContents = null;
			// The index must be within the row array, or an ArrayIndexOutOfBoundsException is
			// thrown.
			if (row[index] != null) {
				if (row[index] instanceof Double)
					cellContents = NumberFormatter.prettyString(((Double)row[index]).doubleValue());
				else
					cellContents = row[index].toString();
			}
			return cellContents;
		}
		if (index == 1)
			return element.toString();
		return null;
	}
	
	/**
	 * Exposes which row position this provider reads.
	 */
	public int getIndex() {
		return index;
	}

}
