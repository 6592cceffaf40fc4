/*
 * Security preference page that shows only a description and holds no field editors, so it has
 * nothing to load or save.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class RootSecurityPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage	{

	
	/**
	 * Constructor
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#FieldEditorPreferencePage(int style)
	 */
	public RootSecurityPreferencePage() {

		super(FieldEditorPreferencePage.GRID); // initialise parent using the 1-column grid layout
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(MessageTypePrefs.SECURITY_DESCRIPTION.getMessage());
	}


	/**
	 * Creates the field editors
	 *
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public void createFieldEditors() {
		
	}


	/*
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(final IWorkbench workbench) {

	}


	/**
	 * OK is always accepted; super.performOk is not called, so no store write happens from this
	 * page.
	 */
	@Override
	public boolean performOk() {
		return true;
	}

}
