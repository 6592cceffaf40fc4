/*
 * Lets the user start a new connection. After the user confirms that the current connection may be
 * closed, it destroys the current marshaller and opens the new-connection wizard without blocking.
 * The delegate entry point run(IAction) and the plain Action run() share this same logic.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.wizards.NewConnectionWizard;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ReconnectAction extends Action implements IWorkbenchWindowActionDelegate {
	
	private static final Logger TRACE = LogFactory.getTrace(ReconnectAction.class);

	@Override
	public void run() {
		
		boolean shouldConnect = true;
		
		// The initial true is always replaced, so the confirmer's answer alone decides whether
		// anything happens.
		shouldConnect = new DestroyMarshallerConfirmer(Messages.getString("ReconnectAction.new.connection")).confirmCloseExistingConnection(); //$NON-NLS-1$
		
		// If the user has been asked and wants to launch reconnect
		if (shouldConnect) {
			// The marshaller is destroyed before the wizard is built. If creating or opening the
			// wizard then throws, the old connection is already gone.
			MarshallerImpl.destroyMarshaller();

			try {
				ConnectionProperties properties = new ConnectionProperties();
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				Wizard wizard = new NewConnectionWizard(properties);
				WizardDialog dialog = new WizardDialog(shell, wizard);
				dialog.setHelpAvailable(false); //remove 'help' button
				// With blocking off, open returns at once, so run ends while the wizard is still
				// on screen.
				dialog.setBlockOnOpen(false);
				dialog.create();
				dialog.open();
			} catch (Throwable e) {
				TRACE.warning(e.toString());
			}
		}
	}

	@Override
	public void dispose() {

	}

	@Override
	public void init(IWorkbenchWindow window) {

	}

	@Override
	public void run(IAction action) {
		run();

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

}
