/*
 * Supplies table rows to a viewer. internalGetElements reads a MemoryTableDataImpl input and keeps
 * only its MemoryTableDataRowImpl rows, in their original order.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;
import com.ibm.java.diagnostics.healthcenter.memory.data.MemoryTableDataImpl;
import com.ibm.java.diagnostics.healthcenter.memory.data.MemoryTableDataRowImpl;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;

public class MemoryTableDataContentProvider extends TableContentProvider {
	
	@Override
	protected Object[] internalGetElements(Object object) {
		ArrayList<TableDataRow> children = new ArrayList<TableDataRow>();
		if (object instanceof MemoryTableDataImpl){
			MemoryTableDataImpl data = (MemoryTableDataImpl)object;
			
			for(TableDataRow row : data.getContents()) {
				if (row instanceof MemoryTableDataRowImpl){
					children.add(row);
				}
			}
		}
		// Any other input, including null, gives an empty array, so the table shows no rows rather
		// than failing.
		return children.toArray();
	}

	/**
	 * This class keeps no fields of its own, so dispose and inputChanged have nothing to release
	 * or reset.
	 */
	@Override
	public void dispose() {}

	@Override
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}
}
