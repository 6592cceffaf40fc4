/*
 * Backs a boolean preference with a single check box that the base composite loads, resets and
 * stores through the hooks here. createControls makes the box, so every other method needs
 * initialise to have run first. A check box can't hold an invalid value, so this class never
 * changes the validity.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A check box for a boolean preference.
 */
public class BooleanValidatingComposite extends ValidatingComposite {

	private final boolean defaultValue;
	private Button checkBox;

	public BooleanValidatingComposite(String preferenceName, String labelText, Composite parent, boolean defaultValue) {
		super(preferenceName, labelText, parent);
		this.defaultValue = defaultValue;
	}

	protected void createControls(Composite parent) {
		checkBox = new Button(parent, SWT.CHECK);
		checkBox.setText(getLabelText());
		// Spans both columns of the parent's two-column grid, since the box carries its own label
		// text.
		checkBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	protected void loadValue() {
		checkBox.setSelection(getPreferences().getBoolean(getPreferenceName()));
	}

	protected void loadDefaultValue() {
		checkBox.setSelection(defaultValue);
	}

	protected void storeValue() {
		getPreferences().setValue(getPreferenceName(), checkBox.getSelection());
	}

	protected boolean isSelected() {
		return checkBox.getSelection();
	}

	protected void setSelection(boolean selected) {
		checkBox.setSelection(selected);
	}

	protected Control getChangeControl() {
		return checkBox;
	}
}
