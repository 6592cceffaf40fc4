package com.ibm.java.diagnostics.healthcenter.gui.preferences.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Composite that widens the basic preferences control interface to encapsulate a
 * user controlled boolean preference setting shown as a checkbox.
 */
public class BooleanValidatingComposite extends ValidatingComposite {

	// Instance variables:
	private boolean wasSelected;
	/**
	 * Null until createChangeControl runs, and reset to null when the widget is disposed, so
	 * methods that may run before creation or after disposal check it first.
	 */
	private Button checkbox;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The preference name
	 * @param labelText
	 *            The text that will appear next to the field
	 * @param parent
	 *            SWT parent Composite
	 */
	public BooleanValidatingComposite(String name, String labelText, Composite parent) {
		super(name, labelText, parent);

	}

	@Override
	protected void createControl(Composite parent) {
		// The text is used twice so save a local copy
		String text = getLabelText();
		
		// Create the "change control"
		createChangeControl(parent);

		// Set the checkbox's text
		if (text != null) {
			checkbox.setText(text);
		}
	}

	@Override
	protected void loadValue() {

		if (checkbox != null) {
			// A missing preference reads as true, so an unset option shows as checked.
			boolean value = getPreferences().getBoolean(getPreferenceName(), true);
			checkbox.setSelection(value);
			// Kept in step with the widget so the next selection event reports the loaded value as
			// the old value.
			wasSelected = value;
		}
	}

	@Override
	protected void loadDefaultValue() {

		// This reads the same stored value as loadValue, with the same default of true.
		if (checkbox != null) {
			boolean value = getPreferences().getBoolean(getPreferenceName(), true);
			checkbox.setSelection(value);
			wasSelected = value;
		}
	}

	@Override
	protected void storeValue() {
		getPreferences().putBoolean(getPreferenceName(), checkbox.getSelection());
	}

	/**
	 * Returns the value of this field editor.
	 * 
	 * @return the <code>boolean</code> value
	 */
	public boolean getBooleanValue() {
		return checkbox.getSelection();
	}

	/**
	 * Purpose: Sets the value of the checkbox.
	 * 
	 * @param value
	 *            - new value of the checkbox.
	 */
	public void setBooleanValue(boolean value) {
		checkbox.setSelection(value);
	}

	protected void createChangeControl(Composite parent) {
		if (checkbox == null) {
			checkbox = new Button(parent, SWT.CHECK | SWT.LEFT);
			checkbox.setFont(parent.getFont());
			// This listener is what drives valueChanged; without it wasSelected would go stale and
			// no value events would fire.
			checkbox.addSelectionListener(new BooleanSelectionAdapter());
			checkbox.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					// Clearing the field lets the null checks in loadValue and setFocus skip a
					// disposed checkbox.
					checkbox = null;
				}
			});
		}
	}

	@Override
	protected Control getChangeControl() {
		return checkbox;
	}

	@Override
	public void setFocus() {
		if (checkbox != null) {
			checkbox.setFocus();
		}
	}

	/**
	 * Informs this field editor's listener, if it has one, about a change to
	 * one of this field editor's properties.
	 * 
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	protected void valueChanged(boolean oldValue, boolean newValue) {
		// Any user change clears the default flag, even when the old and new values are equal.
		setPresentsDefaultValue(false);
		if (oldValue != newValue) {
			fireStateChanged("field_editor_value", oldValue, newValue); //$NON-NLS-1$
		}
	}

	/**
	 * Internal class to deal with SelectionAdapter events.
	 */
	private class BooleanSelectionAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The old value is reported before wasSelected is updated, so listeners see the
			// previous and new states in order.
			boolean isSelected = checkbox.getSelection();
			valueChanged(wasSelected, isSelected);
			wasSelected = isSelected;
		}
	}

	/**
	 * Add a selection listener.
	 * 
	 * @param listener
	 *            an existing SelectionListener
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkbox.addSelectionListener(listener);
	}
}
