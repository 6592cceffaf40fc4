/*
 * Preference page that holds only the tooltips field editor; the page loads the editor when it is
 * created, stores it on OK and calls its loadDefault on Restore Defaults.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TooltipsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage	{


	/**
	 * Constructor
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#FieldEditorPreferencePage(int style)
	 */
	public TooltipsPreferencePage() {

		super(FieldEditorPreferencePage.GRID); // initialise parent using the 1-column grid layout
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(MessageTypePrefs.PREFS_TOOLTIPS_DESCRIPTION.getMessage());
	}


	/**
	 * Creates the field editors
	 *
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public void createFieldEditors() {
		// The editor builds its table and reset button inside the page's field editor parent.
		addField(new TooltipsFieldEditor(getFieldEditorParent()));
	}


	/*
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(final IWorkbench workbench) {

	}
}
