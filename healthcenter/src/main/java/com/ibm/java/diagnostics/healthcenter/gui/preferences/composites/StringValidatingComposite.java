package com.ibm.java.diagnostics.healthcenter.gui.preferences.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Composite that widens the basic preferences control interface to encapsulate a user controlled preference setting that is a String, with or
 * without length restrictions.
 */
public class StringValidatingComposite extends ValidatingComposite {

	/**
	 * A value to use to denote that there is no limit on the length of string accepted.
	 */
	public static final int UNLIMITED = -1;

	/**
	 * This is the fallback for a missing preference and the replacement for a null in
	 * setStringValue.
	 */
	private static final String EMTPY_STRING = ""; //$NON-NLS-1$

	private Text textField;
	/**
	 * UNLIMITED means the field fills and grabs the spare horizontal space instead of taking a
	 * fixed minimum width.
	 */
	private int widthInChars = UNLIMITED;
	private int textLimit = UNLIMITED;
	private String errorMessage;
	private boolean emptyStringAllowed = true;

	protected String oldValue;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The preference name
	 * @param labelText
	 *            The label text
	 * @param width
	 *            The min. amount of space in chars to use for the field e.g.
	 *            UNLIMITED
	 * @param parent
	 *            Composite the parent object this will be a part of.
	 */
	public StringValidatingComposite(String name, String labelText, int width, Composite parent) {
		super(name, labelText, parent);
		widthInChars = width;
		// A new editor starts invalid until the first refreshValidState.
		isValid = false;
		errorMessage = Messages.getString("StringValidatingComposite.invalid.string"); //$NON-NLS-1$
	}

	public StringValidatingComposite(String name, String labelText, Composite parent) {
		this(name, labelText, UNLIMITED, parent);
	}

	/**
	 * Performs the generic checks to ensure that the content of the field is valid.
	 * 
	 * @return
	 */
	protected boolean checkState() {

		boolean result = false;

		// This first assignment is always overwritten by the textField branch below.
		if (emptyStringAllowed) {
			result = true;
		}
		if (textField == null) {
			result = false;
		} else {
			String txt = textField.getText();
			// A value of only whitespace counts as empty.
			result = (txt.trim().length() > 0) || emptyStringAllowed;
		}

		// call hook for subclasses
		result = result && doCheckState();

		if (result) {
			clearErrorMessage();
		} else {
			showErrorMessage(errorMessage);
		}

		return result;
	}

	/**
	 * Hook for subclasses to do specific state checks.
	 * 
	 * @return
	 */
	protected boolean doCheckState() {
		return true;
	}

	@Override
	protected void createControl(Composite parent) {
		// Create the label control
		createLabel(parent);

		textField = getTextControl(parent);
		GridData gd = new GridData();
		if (widthInChars != UNLIMITED) {
			GC gc = new GC(textField);
			try {
				Point extent = gc.textExtent("X"); //$NON-NLS-1$
				// The width is based on the width of "X"; for example 10 chars at 7 pixels gives a
				// minimum width of 70.
				gd.minimumWidth = widthInChars * extent.x;
			} finally {
				gc.dispose();
			}
		} else {
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
		}
		textField.setLayoutData(gd);
	}

	@Override
	protected void loadValue() {
		String value = getPreferences().get(getPreferenceName(), EMTPY_STRING);
		textField.setText(value);
		oldValue = value;
	}

	@Override
	protected void loadDefaultValue() {

		if (textField != null) {
			String value = getPreferences().get(getPreferenceName(), EMTPY_STRING);
			textField.setText(value);
		}
		// This runs even when textField is null, and then valueChanged fails on textField.getText.
		valueChanged();
	}

	@Override
	protected void storeValue() {
		getPreferences().put(getPreferenceName(), textField.getText());
	}

	/**
	 * Gets the string value of the this field editor in the format of the desired type. By default, the value is the raw string.
	 * 
	 * @return the value
	 */
	public String getStringValue() {
		return textField.getText();
	}

	@Override
	protected Control getChangeControl() {
		return textField;
	}

	/**
	 * Returns this field editor's text control.
	 * 
	 * @param parent
	 *            the parent
	 * @return the text control
	 */
	public Text getTextControl(Composite parent) {
		if (textField == null) {
			textField = new Text(parent, SWT.SINGLE | SWT.BORDER);
			textField.setFont(parent.getFont());
			textField.addKeyListener(new KeyAdapter() {

				/*
				 * (non-Javadoc) Method declared on KeyListener.
				 */
				public void keyPressed(KeyEvent e) {
					// Typing hides the error; it is checked again on focus changes.
					clearErrorMessage();
				}
			});
			textField.addFocusListener(new FocusAdapter() {

				/*
				 * (non-Javadoc) Method declared on FocusListener.
				 */
				public void focusGained(FocusEvent e) {
					refreshValidState();
				}

				/*
				 * (non-Javadoc) Method declared on FocusListener.
				 */
				public void focusLost(FocusEvent e) {
					// Leaving the field is what commits an edit: it clears the default flag and
					// fires the events.
					setPresentsDefaultValue(false);
					valueChanged();
					clearErrorMessage();
				}
			});
			textField.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent event) {
					textField = null;
				}
			});
			// A limit of UNLIMITED or 0 is not applied at creation.
			if (textLimit > 0) {// Only set limits above 0
				textField.setTextLimit(textLimit);
			}
		}
		return textField;
	}

	/**
	 * Checks whether this field editor is currently in a valid state.
	 * <p>
	 * The problem with this is that the widget may have been disposed, in which case there is no actual way of knowing be this method.
	 * </p>
	 * 
	 * @return <code>true</code> if valid, <code>false</code> if invalid
	 */
	@Override
	public boolean isValid() {

		return isValid;
	}

	@Override
	protected void refreshValidState() {
		isValid = checkState();
	}

	/**
	 * Sets whether the empty string is allowed.
	 * 
	 * @param b
	 *            boolean <code>true</code> if the empty string is allowed, and <code>false</code> if it is considered invalid
	 */
	public void setEmptyStringAllowed(boolean b) {
		emptyStringAllowed = b;
	}

	@Override
	public void setFocus() {
		if (textField != null) {
			textField.setFocus();
		}
	}

	/**
	 * Sets the value of this field editor to the value of the given string.
	 * 
	 * @param value
	 */
	public void setStringValue(String value) {

		if (textField != null) {
			if (value == null) {
				value = EMTPY_STRING;
			}
			// oldValue is overwritten here, so valueChanged compares against the text just before
			// this call.
			oldValue = textField.getText();
			if (!oldValue.equals(value)) {
				setPresentsDefaultValue(false);
				textField.setText(value);
				valueChanged();
			}
		}
	}

	/**
	 * Sets this field editor's text limit.
	 * 
	 * @param limit
	 *            the limit, use UNLIMITED to set unlimited length
	 */
	public void setTextLimit(int limit) {
		textLimit = limit;
		if (textField != null) {
			// Unlike creation, any limit is passed straight to the widget, including UNLIMITED.
			textField.setTextLimit(limit);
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

		String newValue = textField.getText();
		if (!newValue.equals(oldValue)) {
			fireValueChanged("field_editor_value", oldValue, newValue); //$NON-NLS-1$
			oldValue = newValue;
		}
	}
}
