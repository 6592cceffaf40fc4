/*
 * Shows a preference page with a single checkbox that turns automatic opening of the log on or
 * off, stored in the plugin's preference store. The constructor binds the store and the
 * description, init registers the checkbox's default value, and createFieldEditors builds the
 * checkbox bound to the same preference key.
 */
package com.ibm.java.diagnostics.idde.ddr.prefs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.ddr.messages.MessageTypePrefs;

import java.util.logging.Logger;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PREFERENCES);

	private BooleanFieldEditor autoLogOpen = null;
	
	public EditorPreferencePage() {
		// GRID lays the field editors out in a grid of columns.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(MessageTypePrefs.PREFS_EDITORS_DESCRIPTION.getMessage());
	}

	public void createFieldEditors() {
		// The key must match the one in setDefaults; the label falls back to the bracketed enum
		// name if the prefs bundle lacks it.
		autoLogOpen = new BooleanFieldEditor(
				"com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage.autologopen",
				MessageTypePrefs.PREFS_INVLOG_AUTO_OPEN.getMessage(), getFieldEditorParent());

		addField(autoLogOpen);
	}

	private void setDefaults() {
		// The default is set whether or not a value is stored, so with nothing stored the checkbox
		// starts ticked and Restore Defaults ticks it.
		getPreferenceStore().setDefault("com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage.autologopen", true);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui. IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// The workbench calls init before the page's controls are built, so the default is in
		// place when the checkbox first loads.
		setDefaults();
	}
}
