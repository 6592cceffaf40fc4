package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides the text for one column of a <tt>TableDataRow</tt>.
 */
 public class TableDataRowLabelProvider extends ColumnLabelProvider {
	private final int index;

	/**
	 * Creates a <tt>TableDataRowLabelProvider</tt> for the specfied column index.
	 * 
	 * @param index the index of the column data this label provider is providing.
	 */
	 public TableDataRowLabelProvider(int index) {
		this.index = index;
	}


	@Override
	public String getText(Object element) {
		if (element instanceof TableDataRow) {
			Object[] row = ((TableDataRow) element).getRowData();
			// A null cell shows as empty text, and Doubles use the shared number formatting.
			String cellContents = null;
			if (row[index] != null) {
				if (row[index] instanceof Double) {
					cellContents = NumberFormatter.prettyString((Double) row[index]);
				} else {
					cellContents = row[index].toString();
				}
			}
			
			return cellContents;
		} else if (index == 1) {
			/*
			 * Elements that are not rows are shown by their string form in column 1.
			 */
			return element.toString();
		} else {
			return null;
		}
	}

	public int getIndex() {
		return index;
	}
}
