package com.ibm.java.diagnostics.healthcenter.gui.preferences.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

public class RadioButtonsValidatingComposite extends ValidatingComposite {

	// Instance variables:
	private Button[] buttons;
	private String[] labels;
	
	private Group group;
	protected int oldValue;

	public RadioButtonsValidatingComposite(String name, String labelText, String[] buttonLabels, Composite parent) {
		super(name, labelText, parent);
		// Copy the button labels into the instance variables
		if (buttonLabels != null) {
			labels = new String[buttonLabels.length];
			System.arraycopy(buttonLabels, 0, labels, 0, buttonLabels.length);
		}
	}

	@Override
	protected void createControl(Composite holder) {
		
		createLabel(holder);

		GridData groupData = new GridData();
		groupData.horizontalAlignment = GridData.FILL;

		group = new Group(holder, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(groupData);
		
		// Now create all of the buttons
		buttons = new Button[labels.length];

		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Button(group, SWT.RADIO);
			buttons[i].setText(labels[i]);
			GridData buttonData = new GridData();
			buttonData.horizontalAlignment = GridData.FILL;
			buttons[i].setLayoutData(buttonData);
		}
		
		group.layout();
	}

	@Override
	protected Control getChangeControl() {
		return group;
	}

	protected void createChangeControl(Composite parent) {
		// Nothing to do: the group and buttons are created in createControl
	}

	@Override
	public void dispose() {

		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].dispose();
			}
		}
		buttons = null;
		group.dispose();
	}

	/**
	 * Returns the value of this field editor.
	 * @return the int value
	 */
	public final int getIntValue() {

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getSelection()) {
				return i;
			}
		}
		// -1 means no button is selected.
		return -1;
	}

	/**
	 * Sets the field editor's value.
	 * 
	 * @param intValue
	 * 		The value for the editor to be set to
	 */
	public final void setIntValue(int intValue) {
		setPresentsDefaultValue(false);
		// Out-of-range values are ignored, so the previous selection stays.
		if (intValue >= 0 && intValue < buttons.length) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].setSelection(false);
			}
			buttons[intValue].setSelection(true);
		}
	}

	@Override
	protected void loadValue() {

		int value = getPreferences().getInt(getPreferenceName(), 0);
		setIntValue(value);
		oldValue = value;
		
	}

	@Override
	protected void loadDefaultValue() {

		if (group != null) {
			int value = getPreferences().getInt(getPreferenceName(), 0);
			if (value >= 0 && value < buttons.length) {
				for (int i = 0; i < buttons.length; i++) {
					buttons[i].setSelection(false);
				}
				buttons[value].setSelection(true);
			}
			// oldValue is set even if the value was out of range, so valueChanged compares against
			// the stored number.
			oldValue = value;
		}
		valueChanged();
	}

	@Override
	protected void storeValue() {

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getSelection()) {
				// Nothing is written when no button is selected, so the previous stored value
				// remains.
				getPreferences().putInt(getPreferenceName(), i);
			}
		}

	}

	/**
	 * Informs this field editor's listener, if it has one, about a change to
	 * one of this field editor's properties.
	 */
	protected void valueChanged() {

		boolean oldState = isValid;
		refreshValidState();

		if (isValid != oldState) {
			fireStateChanged("field_editor_is_valid", oldState, isValid); //$NON-NLS-1$
		}

		int newValue = getIntValue();
		if (newValue != oldValue) {
			fireValueChanged("field_editor_value", oldValue, newValue); //$NON-NLS-1$
			oldValue = newValue;
		}
	}

	/**
	 * Add a listener.
	 * 
	 * @param listener
	 *            an existing Listener
	 */
	public void addListener(Listener listener) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addListener(SWT.Selection, listener);
		}
	}

	/* 
	 * Also sets the enabled state of all of the buttons.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].setEnabled(enabled);
			}
		}
	}

}
