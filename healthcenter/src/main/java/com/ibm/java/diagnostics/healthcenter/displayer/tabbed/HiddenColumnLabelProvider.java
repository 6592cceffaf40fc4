/*
 * Supplies a tree column's cell text. A table row shows its first cell: Double values go through
 * NumberFormatter.prettyString and other values through toString. A Data element shows its ID, and
 * anything else shows its own toString.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class HiddenColumnLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
	
		// If it's a tabledata row
		if (element instanceof TableDataRow){
			
			int index = 0;
			
			Object[] row = ((TableDataRow) element).getRowData();
				
			String cellContents = null;
			// A null first cell gives null text rather than throwing.
			if (row[index] != null){
				if(row[index] instanceof Double) {
					cellContents = NumberFormatter.prettyString((Double) row[index]);
				} else {
					cellContents = row[index].toString();
				}			
			}
			
			return cellContents;
			
		} else if (element instanceof Data) {
			return ((Data)element).getID();
		}
		return element.toString();
	}
}
