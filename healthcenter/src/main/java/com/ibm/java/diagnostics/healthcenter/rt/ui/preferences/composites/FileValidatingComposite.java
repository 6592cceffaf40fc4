package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.composites;

import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.ValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.rt.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;

import java.io.File;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Text selector used for choosing pathname of a valid writable properties file. The file does not have to exist.
 */
public class FileValidatingComposite extends ValidatingComposite {

	private Button browseButton;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private String errorMessage;

	/**
	 * The text field's last known value.
	 */
	protected String oldValue;
	private Text textField;

	/**
	 * Constructor
	 * @param name
	 * @param labelText
	 * @param parent
	 */
	public FileValidatingComposite(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
		// Starts invalid until checkState runs, so a page reading isValid before the first
		// validation sees false.
		isValid = false;
		errorMessage = Messages.getString("rt.DiagnosticsPreferencePage.invalid.file");
	}

	/**
	 * Checks the current value for validity. Returns <code>true</code> if the
	 * value is valid, otherwise <code>false</code>.  If the value is invalid,
	 * an error message is displayed in the page.
	 */
	protected boolean checkState() {

		boolean result = false;

		if (textField == null) {
			result = false;

		} else {
			String txt = textField.getText();

			if (txt.trim().length() > 0) {

				File file = new File(txt.trim());
				if (file.exists()){
					// An existing path passes only if it is a regular file the process can write;
					// an existing directory is always rejected.
					result = !file.isDirectory() && file.canWrite();
				} else {
					//now check we don't have dir path ending with \ or / (i.e. C:\)

					if ( txt.charAt(txt.length() - 1) != '/' && txt.charAt(txt.length() - 1) != '\\') {
						// A path that does not exist yet is accepted, since the file may be
						// created later; only a trailing separator, as in "C:\" or "/tmp/", marks
						// it as a directory and fails.
						result = true;
					} else {
						result = false;
					}
				}

			} else {
				// an empty field is valid
				result = true;
			}

		}


		// Every check either clears or shows the page error, so the message always tracks the
		// latest result.
		if (result){
			clearErrorMessage();
		} else {
			showErrorMessage(errorMessage);
		}
			

		return result; 
	}

	/**
	 * Creates the label, the text field and the browse button.
	 * 
	 * @param parent
	 */
	protected void createControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		createLabel(parent);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_BEGINNING);
		// The label spans both grid columns, putting it on its own row above the text field and
		// the button.
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 300;

		textField = getTextControl(parent);
		textField.setLayoutData(gd);
		// The field caps input at 300 characters, matching the width hint above.
		textField.setTextLimit(300);

		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		browseButton = getButtonControl(parent);
		browseButton.setLayoutData(gd);
	}

	private Button getButtonControl(final Composite parent) {
		// Lazily created and reused; the dispose listener below resets the field to null so a
		// later createControl builds a new button.
		if (browseButton == null) {
			browseButton = new Button(parent, SWT.NONE);
			browseButton.setFont(parent.getFont());
			browseButton.setText(RTLabels.LABEL_PREFERENCE_CUSTOMSTORE_BROWSE);

			browseButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {

					FileDialog fd = new FileDialog(parent.getShell(), SWT.SAVE);
					fd.setText(RTLabels.LABEL_CONTROLLER_FILESELECT);
					String[] filterExt = { "*.properties", "*.*" };
					// An empty field seeds the save dialog with a default file name; otherwise the
					// current text is offered so the dialog opens at it.
					if (textField.getText().trim().length() == 0) {
						fd.setFileName("wrt_custom_views.properties");
					} else
						fd.setFileName(textField.getText());

					fd.setFilterExtensions(filterExt);
					String customFileStore = fd.open();
					// open returns null when the dialog is cancelled, and the field is then left
					// unchanged.
					if (customFileStore != null) {
						textField.setText(customFileStore);
					}
				}
			});

			browseButton.addFocusListener(new FocusAdapter() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.FocusAdapter#focusGained(org.eclipse
				 * .swt.events.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					refreshValidState();
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse
				 * .swt.events.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					// Leaving the button counts as a user edit: the field no longer shows the
					// default, and listeners are told of any change.
					setPresentsDefaultValue(false);
					FileValidatingComposite.this.valueChanged();
					// Cleared after valueChanged, so no error stays visible once focus moves on,
					// even when the value is invalid.
					clearErrorMessage();

				}

			});

			browseButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					browseButton = null;
				}
			});
		}

		return browseButton;
	}

	/**
	 * Returns this field editor's subtree control
	 */
	protected Control getChangeControl() {
		return textField;
	}

	private Text getTextControl(Composite parent) {
		if (textField == null) {
			textField = new Text(parent, SWT.SINGLE | SWT.BORDER);
			textField.setFont(parent.getFont());

			textField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Any keystroke hides a stale error; it is shown again only on the next
					// validation that fails.
					clearErrorMessage();
				}
			});

			textField.addFocusListener(new FocusAdapter() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.FocusAdapter#focusGained(org.eclipse
				 * .swt.events.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					refreshValidState();
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse
				 * .swt.events.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					setPresentsDefaultValue(false);
					FileValidatingComposite.this.valueChanged();
					clearErrorMessage();

				}

			});

			textField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					// Each edit revalidates and fires value events at once, then hides the message
					// so typing is not interrupted.
					setPresentsDefaultValue(false);
					FileValidatingComposite.this.valueChanged();
					clearErrorMessage();
				}
			});

			textField.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					// Reset to null so checkState, loadDefaultValue and setFocus treat the
					// disposed field as absent.
					textField = null;
				}
			});

		}
		return textField;
	}

	public boolean isValid() {
		return isValid;
	}

	/**
	 * Loads the default value from the preference store and sets it to the text
	 * field.
	 */
	protected void loadDefaultValue() {
		if (textField != null) {

			// Both loaders read the same preference key with the same fallback, so the "default"
			// is the current stored value, or empty if none is stored.
			String value = getPreferences().get(getPreferenceName(), EMPTY_STRING);

			textField.setText(value);
		}
		// Called even without a text field; valueChanged reads textField directly and needs it to
		// be non-null.
		valueChanged();
	}

	/**
	 * Loads the value from the preference store and sets it to the text field.
	 */
	protected void loadValue() {
		String value = getPreferences().get(getPreferenceName(), EMPTY_STRING);
		// Unlike loadDefaultValue, this does not check textField for null and relies on
		// createControl having run first.
		textField.setText(value);
		if (value.length() > 0) {
			GridData gd = new GridData();
			GC gc = new GC(textField);
			try {
				Point extent = gc.textExtent("X"); //$NON-NLS-1$
				// The minimum width is the character count times the width of "X", e.g. 40 chars ×
				// 7 px = 280 px; below 300 px the width hint is raised to 300.
				gd.minimumWidth = value.length() * extent.x;
				if (gd.minimumWidth < 300) {
					gd.widthHint = 300;
				}
			} finally {
				// A GC holds a native resource and is disposed even if measuring fails.
				gc.dispose();
			}
			textField.setLayoutData(gd);
		}
		// Recorded without firing, so loading a stored value is not reported as a change.
		oldValue = value;
	}

	protected void refreshValidState() {
		isValid = checkState();
	}

	/**
	 * Sets the focus to the text editor field.
	 */
	public void setFocus() {
		if (textField != null) {
			textField.setFocus();
		}
	}

	/**
	 * Saves this field editor's value to the preference store.
	 */
	protected void storeValue() {
		getPreferences().put(getPreferenceName(), textField.getText());
	}

	/**
	 * Revalidates the field and informs listeners about changes to its
	 * validity or value.
	 */
	protected void valueChanged() {
		boolean oldState = isValid;
		refreshValidState();
		// The validity event fires only on a transition, not on every edit.
		if (isValid != oldState) {
			fireStateChanged(FieldEditor.IS_VALID, oldState, isValid);
		}

		String newValue = textField.getText();
		if (!newValue.equals(oldValue)) {
			fireValueChanged(FieldEditor.VALUE, oldValue, newValue);
			// oldValue moves forward only after firing, so each event carries the previous and the
			// new text.
			oldValue = newValue;
		}

	}
}
