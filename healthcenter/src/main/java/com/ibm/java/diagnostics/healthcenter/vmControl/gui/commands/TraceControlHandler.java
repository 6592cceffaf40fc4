/*
 * Command handler that opens the trace point control wizard in a modeless dialog over the active
 * workbench shell; the wizard sends the requested enable and disable calls when Finish is pressed.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.gui.commands;

import com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards.TraceControlWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class TraceControlHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		Wizard traceControlWizard = new TraceControlWizard();
		WizardDialog dialog = new WizardDialog(shell, traceControlWizard);
		dialog.setHelpAvailable(false);
		// Open does not wait for the dialog to close, so nothing here reads the wizard's result.
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.open();
		return null; // must return null
	}
}
