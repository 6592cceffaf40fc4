package com.ibm.java.diagnostics.healthcenter.gui.preferences.composites;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

/**
 * Composite that widens the basic preferences control interface to encapsulate
 * a user controlled preference setting that is an integer AND is within the
 * range for that integer.
 */
public class IntegerValidatingComposite extends ValidatingComposite {

	/**
	 * The bounds start at the int extremes, which refreshValidState reads as no bound on that
	 * side.
	 */
	private int maxValue = Integer.MAX_VALUE;

	private int minValue = Integer.MIN_VALUE;
	private Spinner spinner;
	protected String oldValue;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The preference name
	 * @param labelText
	 *            The info text that will appear next to the field
	 * @param parent
	 *            SWT parent Composite
	 */
	public IntegerValidatingComposite(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void createControl(Composite holder) {
		// Lay out the field for a 2 column set
		GridLayout layout = new GridLayout();
		// Two columns: the label and the spinner share a row.
		layout.numColumns = 2;
		holder.setLayout(layout);

		// Assign the holder the correct layout data
		GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// The holder spans both columns of its parent's grid.
		labelData.horizontalSpan = 2;
		holder.setLayoutData(labelData);

		// Create the label
		createLabel(holder);

		spinner = new Spinner(holder, SWT.BORDER);
		// Bounds set before creation are applied here; later changes go through setMaximumValue
		// and setMinimumValue.
		spinner.setMaximum(maxValue);
		spinner.setMinimum(minValue);

		// Fix the size of the spinner
		GridData spinnerData = new GridData(SWT.RIGHT, SWT.NONE, true, false);
		spinnerData.horizontalSpan = 1;
		// A fixed hint of 40 pixels keeps the spinner narrow whatever its range.
		spinnerData.widthHint = 40;
		spinner.setLayoutData(spinnerData);

		// Add the enablement and logic
		spinner.setEnabled(true);

		spinner.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				super.widgetDefaultSelected(e);
				valueChanged();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				valueChanged();
			}

		});

	}

	@Override
	public Control getChangeControl() {
		return spinner;
	}

	@Override
	public void dispose() {
		// The label is disposed directly, so this assumes createControl has already run.
		spinner.dispose();
		label.dispose();
	}

	/**
	 * Returns the field editor's value.
	 * 
	 * @return the value
	 */
	public final int getIntValue() throws NumberFormatException {
		return spinner.getSelection();
	}

	/**
	 * Sets the field editor's value.
	 * 
	 * @param value
	 */
	public final void setIntValue(int value) {
		// A programmatic set clears the default flag but fires no value event until the next
		// valueChanged.
		setPresentsDefaultValue(false);
		spinner.setSelection(value);
	}

	/**
	 * Sets the maximum value for this Spinner.
	 * 
	 * @param max
	 *            The new maximum value
	 */
	public void setMaximumValue(int max) {
		if (spinner != null) {
			spinner.setMaximum(max);
		}
		// Stored even before the spinner exists, so createControl can apply it later.
		maxValue = max;
	}

	/**
	 * Set the minimum bound to be used by the validator.
	 * 
	 * @param min
	 *            The minimum value
	 */
	public void setMinimumValue(int min) {

		// If the control has been initialised
		if (spinner != null) {
			spinner.setMinimum(min);
		}

		// Always update our local notion of minimum bound
		minValue = min;
	}

	@Override
	protected void loadValue() {
		// A missing preference loads as 0, which the spinner keeps inside its own bounds.
		int intValue = getPreferences().getInt(getPreferenceName(), 0);
		String value = String.valueOf(intValue);
		spinner.setSelection(intValue);
		// Saved as a string so valueChanged can compare it with the spinner text.
		oldValue = value;
	}

	@Override
	protected void loadDefaultValue() {

		if (spinner != null) {
			int value = getPreferences().getInt(getPreferenceName(), 0);
			spinner.setSelection(value);
		}
		// This runs even without a spinner, and valueChanged reads spinner directly.
		valueChanged();
	}

	@Override
	protected void storeValue() {
		getPreferences().putInt(getPreferenceName(), spinner.getSelection());
	}

	/**
	 * Informs this field editor's listener, if it has one, about a change to
	 * one of this field editor's properties.
	 */
	protected void valueChanged() {

		boolean oldState = isValid;
		refreshValidState();

		// A validity event fires only on a real transition.
		if (isValid != oldState) {
			fireStateChanged("field_editor_is_valid", oldState, isValid); //$NON-NLS-1$
		}

		String newValue = Integer.toString(spinner.getSelection());
		if (!newValue.equals(oldValue)) {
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
		spinner.addListener(SWT.Modify, listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	@Override
	protected void refreshValidState() {
		String errorMessage;

		try {
			int value = spinner.getSelection();

			if ((value >= minValue) && (value <= maxValue)) {
				isValid = true;
				clearErrorMessage();
			} else {
				isValid = false;
				// The message depends on which bounds were set; an unset bound keeps its int
				// extreme. With min 0 and max 100 the range message is used.
				if ((minValue > Integer.MIN_VALUE) && (maxValue < Integer.MAX_VALUE)) {
					errorMessage = MessageFormat.format(Messages.getString("IntegerValidatingComposite.outside.range"), //$NON-NLS-1$
							new Object[] { minValue, maxValue });
				} else if (maxValue < Integer.MAX_VALUE) {
					errorMessage = MessageFormat.format(Messages.getString("IntegerValidatingComposite.above.max"), //$NON-NLS-1$
							new Object[] { maxValue });
				} else {
					errorMessage = MessageFormat.format(Messages.getString("IntegerValidatingComposite.below.min"), //$NON-NLS-1$
							new Object[] { minValue });
				}
				showErrorMessage(errorMessage);
			}
		} catch (NumberFormatException e) {
			isValid = false;
			e.printStackTrace();
			showErrorMessage(Messages.getString("IntegerValidatingComposite.invalid.integer")); //$NON-NLS-1$
		}
	}
}
