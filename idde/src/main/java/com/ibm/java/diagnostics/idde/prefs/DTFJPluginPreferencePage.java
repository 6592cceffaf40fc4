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

public class DTFJPluginPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Grid layout page backed by the plug-in's preference store. It adds no field editors, so only
	 * the description is shown.
	 */
	public DTFJPluginPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(MessageTypePrefs.DTFJ_DESCRIPTION.getMessage());
	}
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */

	public void createFieldEditors() {
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Nothing is stored here, so OK always succeeds.
	 */
	@Override
	public boolean performOk() {
		return true;
	}
	
}
