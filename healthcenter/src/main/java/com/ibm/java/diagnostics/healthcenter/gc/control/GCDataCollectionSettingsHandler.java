/*
 * Opens the GC data-collection settings wizard in a dialog parented to the active shell and
 * returns null without waiting for the dialog to close.
 */
package com.ibm.java.diagnostics.healthcenter.gc.control;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class GCDataCollectionSettingsHandler extends AbstractHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		Wizard dataCollectionSettingsWizard = new GCDataCollectionSettingsWizard();
		WizardDialog dialog = new WizardDialog(shell, dataCollectionSettingsWizard);
		dialog.setHelpAvailable(false);
		// With blocking off, open returns at once and execute finishes while the dialog stays
		// open; create builds the dialog's shell before it is shown.
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.open();

		return null;
	}
}
