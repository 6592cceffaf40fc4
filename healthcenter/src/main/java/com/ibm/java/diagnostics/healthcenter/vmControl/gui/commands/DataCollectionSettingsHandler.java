/*
 * Command handler that opens the data collection settings wizard in a modeless dialog over the
 * active workbench shell; the wizard applies the checkbox changes when Finish is pressed.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.gui.commands;

import com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards.DataCollectionSettingsWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class DataCollectionSettingsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		Wizard dataCollectionSettingsWizard = new DataCollectionSettingsWizard();
		WizardDialog dialog = new WizardDialog(shell, dataCollectionSettingsWizard);
		dialog.setHelpAvailable(false);
		// With blocking off, open returns at once, so execute ends while the dialog is still
		// showing.
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.open();
		return null; // must return null
	}
}
