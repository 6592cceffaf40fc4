/*
 * Checks a text field against an inclusive range on every edit. Each modification parses the
 * trimmed text again and reports its validity to the base composite, along with a message naming
 * the label and both bounds. Bounds set after the controls exist are checked again at once; before
 * initialise they are only recorded. storeValue parses without checking, so store needs the field
 * to hold a number.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences.composites;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for a whole-number preference, valid while it holds a number within the bounds.
 * A preference never stored reads as -1 and shows the default.
 */
public class IntegerValidatingComposite extends ValidatingComposite {

	/**
	 * A stored -1 is read as no value and shows the default, so a saved -1 reads back as the
	 * default.
	 */
	private static final int UNSET = -1;

	private final int defaultValue;
	private int minimumValue = Integer.MIN_VALUE;
	private int maximumValue = Integer.MAX_VALUE;
	private Text text;

	public IntegerValidatingComposite(String preferenceName, String labelText, Composite parent, int defaultValue) {
		super(preferenceName, labelText, parent);
		this.defaultValue = defaultValue;
	}

	public void setMinimumValue(int minimumValue) {
		this.minimumValue = minimumValue;
		if (text != null) {
			refreshValidState();
		}
	}

	public void setMaximumValue(int maximumValue) {
		this.maximumValue = maximumValue;
		if (text != null) {
			refreshValidState();
		}
	}

	public void setIntValue(int value) {
		// Needs the controls to exist; setting the text fires the modify listener, which validates
		// the field again.
		text.setText(Integer.toString(value));
	}

	protected void createControls(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(getLabelText());
		text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 60;
		text.setLayoutData(data);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refreshValidState();
			}
		});
	}

	protected void loadValue() {
		int value = getPreferences().getInt(getPreferenceName());
		setIntValue(value == UNSET ? defaultValue : value);
	}

	protected void loadDefaultValue() {
		setIntValue(defaultValue);
	}

	protected void storeValue() {
		getPreferences().setValue(getPreferenceName(), Integer.parseInt(text.getText().trim()));
	}

	protected void refreshValidState() {
		boolean valid;
		try {
			int value = Integer.parseInt(text.getText().trim());
			// Bounds are inclusive: with minimum 1 and maximum 10, " 10 " trims to 10 and is
			// valid, while 11, 1.5 or an empty field is not.
			valid = value >= minimumValue && value <= maximumValue;
		} catch (NumberFormatException e) {
			valid = false;
		}
		// The message is built on every check, but setValid shows it only while the value is
		// invalid.
		setValid(valid, MessageFormat.format(Messages.getString("IntegerValidatingComposite.invalid"), //$NON-NLS-1$
				getLabelText(), Integer.valueOf(minimumValue), Integer.valueOf(maximumValue)));
	}

	protected Control getChangeControl() {
		return text;
	}
}
