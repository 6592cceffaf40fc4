package com.ibm.java.diagnostics.healthcenter.gui.preferences.composites;

import com.ibm.java.diagnostics.healthcenter.gui.preferences.HealthCenterPreferencePage;

import java.util.prefs.Preferences;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Base for a preference editor that owns a root composite, loads and stores one named preference,
 * and reports state changes to a single listener and messages to its page.
 */
public abstract class ValidatingComposite {
	public static final String IS_VALID = "field_editor_is_valid"; //$NON-NLS-1$

	/**
	 * Property constant indicating the value of this field editor has changed.
	 * This value of this constant is "field_editor_value".
	 */
	public static final String VALUE = "field_editor_value"; //$NON-NLS-1$

	/**
	 * Gap between label and control
	 */
	protected static final int HORIZONTAL_GAP = 8;

	/**
	 * Preference store where the preference value is kept.
	 **/
	private Preferences preferences = null;

	/**
	 * Name of the preference managed by this field editor.
	 */
	private String preferenceName;

	/**
	 * Indicates whether the default value is presented by this field editor.
	 */
	private boolean isDefaultPresented = false;

	/**
	 * The label's text or <code>null</code> if none. Note that 
	 * if <code>label</code> is null, this text is ignored.
	 */
	private String labelText;

	/**
	 * The label widget, or <code>null</code> if none has been created
	 */
	protected Label label;

	private IPropertyChangeListener propertyChangeListener;

	/**
	 * The dialog this dialog page is added to, or <code>null</code> if none
	 */
	private HealthCenterPreferencePage page;

	protected boolean isValid = true;

	private Composite root;

	/**
	 * The most recently used message (as displayed in the page), sometimes requiring clearance before another can be put there.
	 */
	private String lastMessage;

	protected ValidatingComposite() {

	}

	/**
	 * The root composite uses a one-column GridLayout; subclasses add their controls to it in
	 * createControl.
	 */
	protected ValidatingComposite(String prefName, String label,
			Composite parent) {
		this();
		this.preferenceName = prefName;
		this.labelText = label;
		this.root = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		root.setLayout(layout);
	}

	/**
	 * Order matters: controls must exist before load() pushes the stored value into them, and
	 * layout runs first so the controls are sized.
	 */
	public void initialise() {
		createControl(root);
		root.layout();
		this.load();
	}

	/**
	 * Converts a vertical size in dialog units to pixels, where one dialog
	 * unit is 1/8th of the character height of the control's font.
	 *
	 * @param control a control from which to obtain the current font
	 * @param dlus an unscaled value (in dialog units)
	 * @return the vertical unit value in pixels
	 */
	protected int convertVerticalDLUsToPixels(Control control, int dlus) {

		// The GC holds a native graphics resource, so it is disposed as soon as the font height is
		// read.
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();

		//this works out to 1/8th of character height
		double verticalDialogUnitSize = height * 0.125;
		// Example: a 16-pixel font gives 2 pixels per dialog unit, so 4 DLUs become 8 pixels; the
		// result is rounded, not truncated.
		return (int) Math.round(dlus * verticalDialogUnitSize);
	}

	/**
	 * Children are disposed before the root; calling dispose twice is not guarded beyond the root
	 * null check.
	 */
	public void dispose() {
		if (root != null) {
			Control[] children = root.getChildren();

			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}

			root.dispose();// dispose root composite

		}

	}

	/**
	 * Creates the control(s) used to allow the user to examine and modify the preference value.
	 */
	protected abstract void createControl(Composite parent);

	protected abstract void loadValue();

	protected abstract void loadDefaultValue();

	protected abstract void storeValue();

	/**
	 * No event is sent when the boolean state is unchanged, so listeners only see real
	 * transitions.
	 */
	protected void fireStateChanged(String property, boolean oldValue,
			boolean newValue) {
		if (oldValue == newValue) {
			return;
		}
		fireValueChanged(property, oldValue, newValue);
	}

	/**
	 * Informs this field editor's listener, if it has one, about a change to
	 * one of this field editor's properties.
	 *
	 * @param property the field editor property name,
	 *   either <code>VALUE</code> or <code>IS_VALID</code>
	 * @param oldValue the old value object, or <code>null</code>
	 * @param newValue the new value, or <code>null</code>
	 */
	protected void fireValueChanged(String property, Object oldValue,
			Object newValue) {
		// At most one listener is held; with none set, changes are silently dropped.
		if (propertyChangeListener == null) {
			return;
		}
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this,
				property, oldValue, newValue));
	}

	/**
	 * Creates and returns preference's label control.
	 *
	 * @param parent the parent
	 */
	protected void createLabel(Composite parent) {
		// Creates the label only once; the dispose listener resets the field so a later call can
		// recreate it after disposal.
		if (label == null) {
			label = new Label(parent, SWT.LEFT | SWT.WRAP);
			label.setFont(parent.getFont());
			String text = getLabelText();
			if (text != null) {
				label.setText(text);
			}
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					label = null;
				}
			});
		}
	}

	/**
	 * Returns this field editor's preference label.
	 *
	 * @return the label control, or <code>null</code>
	 *  if no label has been created
	 */
	protected Label getLabel() {
		return label;
	}

	/**
	 * Returns this field editor's label text.
	 *
	 * @return the label's text, or <code>null</code> if there
	 *  is no text
	 */
	protected String getLabelText() {
		return labelText;
	}

	protected String getPreferenceName() {
		return preferenceName;
	}

	protected abstract Control getChangeControl();

	/**
	 * Returns the preference store of this field editor.
	 *
	 * @return the preference store
	 */
	protected Preferences getPreferences() {
		return preferences;
	}

	/**
	 * Returns whether this field editor's value is valid.
	 * <p>
	 * The default implementation of this framework method
	 * returns <code>true</code>. Subclasses may override to perform checks
	 * other than empty text.
	 * </p>
	 * 
	 * @return <code>true</code> if the field value is valid,
	 *   and <code>false</code> if invalid
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Initializes this field editor with the preference value from 
	 * the preference store.
	 */
	public void load() {
		// Without a preference store nothing is loaded and the valid state is not refreshed.
		if (preferences != null) {
			this.isDefaultPresented = false;
			loadValue();
			refreshValidState();
		}
	}

	/**
	 * Initializes this field editor with the default preference value from 
	 * the preference store.
	 */
	public void loadDefault() {
		// Marks the editor as showing the default before loading it, so subclasses can consult
		// presentsDefaultValue during loadDefaultValue.
		if (preferences != null) {
			this.isDefaultPresented = true;
			loadDefaultValue();
			refreshValidState();
		}

	}

	public boolean presentsDefaultValue() {
		return isDefaultPresented;
	}

	/**
	 * 
	 * Refreshes the valid state.
	 * 
	 * The default implementation does nothing.
	 * Subclasses may override.
	 */
	protected void refreshValidState() {

	}

	public void setFocus() {
		// do nothing.. meant to be implemented by the subclass
	}

	/**
	 * Sets this field editor's label text.
	 *
	 * @param text the label text
	 */
	public void setLabelText(String text) {
		labelText = text;
		if (label != null) {
			label.setText(text);
		}
	}

	/**
	 * Informs this field editor of the dialog page that contains it.
	 *
	 * @param dialogPage the dialog page containing this field editor
	 */
	public void setPage(HealthCenterPreferencePage dialogPage) {
		this.page = dialogPage;
	}

	/**
	 * Sets this field editor's preference store.
	 *
	 * @param store the preference store
	 */
	public void setPreferenceStore(Preferences store) {
		this.preferences = store;
	}

	/**
	 * @param booleanValue whether the default value is presented
	 */
	public void setPresentsDefaultValue(boolean booleanValue) {
		isDefaultPresented = booleanValue;
	}

	/**
	 * Sets this field editor's property change listener.
	 * <p>
	 * Subclasses should use this as a hook for informing the client
	 * of state changes that invalidate the view.
	 * For example, a subclass may call this method when it detects that
	 * the value of the field has changed, or when the validity of the
	 * field has changed.
	 * </p>
	 *
	 * @param listener a property change listener or <code>null</code>
	 *  to remove
	 */
	public void setPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListener = listener;
	}

	/**
	 * Any earlier message is cleared as an error first, so a normal message and an error never
	 * show at once.
	 */
	protected void showErrorMessage(String msg) {
		if (lastMessage != null) {
			this.clearErrorMessage();
		}
		// Without a page the message is neither shown nor remembered.
		if (page != null) {
			this.lastMessage = msg;
			page.setErrorMessage(msg);
		}

	}

	protected void showMessage(String msg) {
		if (lastMessage != null) {
			this.clearErrorMessage();
		}

		if (page != null) {
			this.lastMessage = msg;
			page.setMessage(msg);
		}
	}

	protected void clearErrorMessage() {
		if (page != null) {
			this.lastMessage = null;
			page.clearErrorMessage();
		}
	}

	protected void clearMessage() {
		if (page != null) {
			this.lastMessage = null;
			page.clearMessage();
		}
	}

	/**
	 * Stores the preference value from this field editor
	 * into the preference store.
	 */
	public void store() {
		// With no preference store the value is never written.
		if (preferences == null) {
			return;
		}
		storeValue();
	}

	public void setEnabled(boolean enabled) {
		if (this.label != null) {
			label.setEnabled(enabled);
		}

		// Subclasses may return null when they have no single control to enable.
		Control c = getChangeControl();
		if (c != null) {
			c.setEnabled(enabled);
		}

	}

}
