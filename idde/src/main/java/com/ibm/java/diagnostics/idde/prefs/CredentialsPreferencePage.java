package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 * </p>
 */

public class CredentialsPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Set in createFieldEditors and used by performOk, so performOk assumes the editor was created
	 * first.
	 */
	private CredentialsFieldEditor credsEditor = null;
	
	public CredentialsPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(MessageTypePrefs.CREDS_DESCRIPTION.getMessage());
	}
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */

	public void createFieldEditors() {
		// The table is the page's only field editor.
		credsEditor = new CredentialsFieldEditor(getFieldEditorParent());
		addField(credsEditor);
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	public boolean performOk() {
		// Stores through the editor directly, and the page always reports success even when rows
		// were skipped with a warning.
		credsEditor.store();
		return true;
	}
	
}
