/*
 * Supplies table labels by reading each column through the reflective getter of
 * DynamicPreferencesProvider. The listener methods do nothing, and isLabelProperty returns false,
 * so no property change on its own forces a relabel.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.Activator;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class PreferenceLabelProvider extends DynamicPreferencesProvider implements ITableLabelProvider {

	public PreferenceLabelProvider(AbstractTableFieldEditor<?> parent) {
		super(parent);
	}
	
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Only the first column of the placeholder row gets the add icon, and every other cell has
		// no image.
		if (columnIndex == 0 && element.equals(parent.blankEntry)) {
			return Activator.getImage("icons/ui_repository/add_exc.gif");
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String text = getObjectValue(element, columnIndex);
		if (text == null) text = "";
		// A column edited with the password editor shows one asterisk per character, so "abc" is
		// displayed as "***".
		if (parent.viewer.getCellEditors()[columnIndex] instanceof PasswordTextCellEditor) {
			StringBuilder pwd = new StringBuilder(text);
			for (int i=0; i<text.length(); i++) pwd.setCharAt(i, '*');
			return pwd.toString();
		}
		return text;
	}

}
