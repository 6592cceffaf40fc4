/*
 * Lets every cell be edited. The property name is mapped back to a column index by matching header
 * text, then values are read and written through the reflective accessors. Combo box columns
 * exchange item indices with the viewer, and other columns exchange strings.
 */
package com.ibm.java.diagnostics.idde.prefs;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class PreferencesModifier extends DynamicPreferencesProvider implements ICellModifier {

	public PreferencesModifier(AbstractTableFieldEditor<?> parent) {
		super(parent);
	}
	
	@Override
	public boolean canModify(Object element, String property) {
		return true;
	}

	/**
	 * Returns -1 when the property is not one of the headers.
	 */
	private int getIndexForProperty(String property) {
		String[] headers = parent.getHeaders();
		for (int index = 0; index < headers.length; index++) {
			if (headers[index].equals(property)) return index;
		}
		return -1;
	}
	
	@Override
	public Object getValue(Object element, String property) {
		int index = getIndexForProperty(property);
		// The placeholder row always starts editing from an empty value, which is index 0 for a
		// combo and "" for text.
		if (element.equals(parent.blankEntry)) {
			CellEditor[] editors = parent.viewer.getCellEditors();
			if (index < editors.length && editors[index] instanceof ComboBoxCellEditor)
				return 0;
			return "";
		}
		String value = getObjectValue(element, index);
		CellEditor[] editors = parent.viewer.getCellEditors();
		// Converts the stored text to its combo position. For example, items {"a","b"} with value
		// "b" give 1, and an unmatched value gives 0.
		if (index < editors.length && editors[index] instanceof ComboBoxCellEditor) {
			ComboBoxCellEditor editor = ((ComboBoxCellEditor)(editors[index]));
			String[] items = editor.getItems();
			for (int i=0; i<items.length; i++) {
				if (items[i].equals(value)) {
					return i;
				}
			}
			return 0;
		} 
		return value;
	}

	@Override
	public void modify(Object element, String property, Object value) {
		int index = getIndexForProperty(property);
		// The viewer passes the TableItem, so the row object is taken from its data.
		if (element instanceof TableItem) {
			TableItem item = (TableItem) element;
			
			CellEditor[] editors = parent.viewer.getCellEditors();
			if (index < editors.length && editors[index] instanceof ComboBoxCellEditor) {
				ComboBoxCellEditor editor = ((ComboBoxCellEditor)(editors[index]));
				int itemIndex = ((Integer) value).intValue();
				// An index of -1 means no item was chosen, so the element is left unchanged.
				if (itemIndex != -1) {
					setObjectValue(item.getData(), index, editor.getItems()[itemIndex]);
				}
				
			} else setObjectValue(item.getData(), index, value.toString());
			// The refresh re-reads labels and elements, so a placeholder that has just been filled
			// in is followed by a new empty row.
			parent.viewer.refresh();
		}
	}

}
