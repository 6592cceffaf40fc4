package com.ibm.java.diagnostics.visualizer.gui.preferences.composites;

import com.ibm.java.diagnostics.visualizer.gui.preferences.GCAndMemoryVisualizerPreferencePage;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * One preference on a preference page: a composite of its own that loads the value from the
 * page's preferences, stores it back, and tells the page when its validity changes (property
 * {@link FieldEditor#IS_VALID}).
 */
public abstract class ValidatingComposite extends Composite {

	private final String preferenceName;
	private final String labelText;

	private SmartPreferences preferences;
	private Preferences.IPropertyChangeListener listener;
	private GCAndMemoryVisualizerPreferencePage page;
	private boolean presentsDefaultValue = false;
	/**
	 * Starts valid, so the first setValid(false) counts as a change and reaches the listener.
	 */
	private boolean valid = true;

	protected ValidatingComposite(String preferenceName, String labelText, Composite parent) {
		super(parent, SWT.NONE);
		this.preferenceName = preferenceName;
		this.labelText = labelText;
		// Two columns hold a label and its control side by side, as IntegerValidatingComposite
		// creates them.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/**
	 * Creates the controls; the page calls this when the composite is added.
	 */
	public void initialise() {
		createControls(this);
		layout();
	}

	protected abstract void createControls(Composite parent);

	/** Shows the stored value. */
	protected abstract void loadValue();

	/** Shows the default value. */
	protected abstract void loadDefaultValue();

	/** Stores the shown value. */
	protected abstract void storeValue();

	/** @return the control that takes the focus */
	protected abstract Control getChangeControl();

	public void load() {
		// load, loadDefault and store do nothing until setPreferenceStore has been called.
		if (preferences != null) {
			presentsDefaultValue = false;
			loadValue();
			refreshValidState();
		}
	}

	public void loadDefault() {
		if (preferences != null) {
			presentsDefaultValue = true;
			loadDefaultValue();
			refreshValidState();
		}
	}

	public void store() {
		if (preferences != null) {
			storeValue();
		}
	}

	/**
	 * Checks the shown value; subclasses that can hold an invalid value call
	 * {@link #setValid(boolean, String)} from here.
	 */
	protected void refreshValidState() {
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Records validity, shows the page's error message while invalid (clears it on becoming valid)
	 * and tells the listener when the validity changed.
	 */
	protected void setValid(boolean newValid, String errorMessage) {
		boolean oldValid = valid;
		valid = newValid;
		// The page message is cleared only on a change from invalid to valid. A composite that
		// stays valid never wipes a message another composite set.
		if (page != null && !newValid) {
			page.setErrorMessage(errorMessage);
		} else if (page != null && !oldValid) {
			page.setErrorMessage(null);
		}
		// Fires only on a real change, with the old and new validity boxed as Booleans under
		// FieldEditor.IS_VALID.
		if (oldValid != newValid && listener != null) {
			listener.propertyChange(new Preferences.PropertyChangeEvent(this, FieldEditor.IS_VALID,
					Boolean.valueOf(oldValid), Boolean.valueOf(newValid)) {
				// The event is created as an anonymous subclass, which needs its own
				// serialVersionUID because events are serialisable.
				private static final long serialVersionUID = 1L;
			});
		}
	}

	@Override
	public boolean setFocus() {
		Control control = getChangeControl();
		// Falls back to the composite's own focus before the controls exist or after they are
		// disposed.
		return control != null && !control.isDisposed() ? control.setFocus() : super.setFocus();
	}

	protected String getPreferenceName() {
		return preferenceName;
	}

	protected String getLabelText() {
		return labelText;
	}

	protected SmartPreferences getPreferences() {
		return preferences;
	}

	public void setPreferenceStore(SmartPreferences preferences) {
		this.preferences = preferences;
	}

	public void setPropertyChangeListener(Preferences.IPropertyChangeListener listener) {
		this.listener = listener;
	}

	public void setPage(GCAndMemoryVisualizerPreferencePage page) {
		this.page = page;
	}

	public boolean presentsDefaultValue() {
		return presentsDefaultValue;
	}

	public void setPresentsDefaultValue(boolean presentsDefaultValue) {
		this.presentsDefaultValue = presentsDefaultValue;
	}
}
