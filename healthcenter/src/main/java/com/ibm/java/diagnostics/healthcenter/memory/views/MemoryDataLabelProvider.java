/*
 * Supplies the text of one column for each table row and orders rows by that text. getText reads
 * the cell at the fixed column index from a MemoryTableDataRowImpl and falls back to toString for
 * anything else; compare sorts by that same text.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.healthcenter.memory.data.MemoryTableDataRowImpl;

import java.text.NumberFormat;
import java.util.Comparator;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provider of labels whose content are Strings and not numbers
 *
 */
public class MemoryDataLabelProvider extends ColumnLabelProvider implements Comparator {

	private int columnIndex;

	public MemoryDataLabelProvider(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof MemoryTableDataRowImpl){
			MemoryTableDataRowImpl row = (MemoryTableDataRowImpl) element;
			return row.get(columnIndex).toString();
		}
		return element.toString();
	}

	@Override
	public int compare(Object o1, Object o2) {
		String str1 = getText(o1);
		String str2 = getText(o2);

		// Texts are first compared as locale numbers, so "9" sorts before "10". NumberFormat.parse
		// reads only a leading number, so "12 MB" compares as 12. If either text fails to parse,
		// the plain string order is used instead.
		try {
			Number n1 = NumberFormat.getNumberInstance().parse(str1);
			Number n2 = NumberFormat.getNumberInstance().parse(str2);

			return Double.compare(n1.doubleValue(), n2.doubleValue());

		} catch (Exception e) {
			return getText(o1).compareTo(getText(o2));
		}
	}
}
