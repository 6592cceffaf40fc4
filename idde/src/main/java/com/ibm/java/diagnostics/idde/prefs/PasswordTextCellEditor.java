/*
 * Text cell editor that shows an asterisk for each typed character, so password cells stay masked
 * while being edited.
 */
package com.ibm.java.diagnostics.idde.prefs;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PasswordTextCellEditor extends TextCellEditor {

	public PasswordTextCellEditor(Composite parent) {
		super(parent);
		if (getControl() instanceof Text) {
			((Text) getControl()).setEchoChar('*');
		}
	}

}
