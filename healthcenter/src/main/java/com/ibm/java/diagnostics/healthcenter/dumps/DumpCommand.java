package com.ibm.java.diagnostics.healthcenter.dumps;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.text.MessageFormat;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the dump wizard from a command, or tells the user the target agent.jar is too old to
 * trigger dumps.
 */
public class DumpCommand extends AbstractHandler {

	private static final Logger TRACE = LogFactory.getTrace(DumpCommand.class);
	private static final String CLASSNAME = DumpCommand.class.getName();

	/**
	 * Captured once at class load; used to post the error box onto the UI thread.
	 */
	private static Display display = Display.getDefault();

	private static final String DUMPERROR = Messages.getString("dump.error");
	private static final String DUMPERRORMESSAGE = Messages
			.getString("dump.error.message"); //$NON-NLS-1$
	private static final String AGENTDUMPERRORMESSAGE = Messages
			.getString("agent.dump.error.message");
	private static final String INCORRECT_AGENT_VERSION = Messages
			.getString("agent.version.incorrect");

	// Date before which automated dumps are not possible.
	private static final int goodAgentDate = 20100817;

	/**
	 * Always returns null; the work happens in run(), which can also be called directly.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		return null;
	}

	public void run() {
		String METHODNAME = "DumpAction";
		TRACE.entering(CLASSNAME, METHODNAME);
		// Is the agent levels compatible with automated dump triggering?
		if (agentLevelGood()) {
			// Agent is at a good level for dumps
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

			Wizard wizard = new DumpWizard();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.setHelpAvailable(false);
			dialog.setPageSize(650, 130);
			// Non-blocking, so run() returns as soon as the dialog is shown rather than when the
			// user closes it.
			dialog.setBlockOnOpen(false);
			// The dialog must be created before page sizing and opening take effect.
			dialog.create();
			dialog.open();
		} else {
			// Agent level is not good, display error
			agentOldDialog();
		}
		TRACE.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Create a dialog box to inform the user that the agent.jar of the
	 * target JVM is too old for dump triggering.
	 */
	private void agentOldDialog() {
		// Posted asynchronously so the message box is built on the UI thread even when called from
		// elsewhere.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageBox mb = new MessageBox(shell);
				mb.setMessage(AGENTDUMPERRORMESSAGE); //$NON-NLS-1$
				mb.setText(DUMPERROR); //$NON-NLS-1$
				mb.open();
			}
		});
	}

	/**
	 * Is the agent.jar installed at a level which supports dump triggering?
	 * @return true if the agent.jar date is at or after the minimum date
	 */
	private boolean agentLevelGood() {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		// A missing root data, environment data or version entry all count as too old.
		Data data = marshaller.getData(null);
		if (data != null) {
			Data environmentData = ((JVMDataImpl) data).getEnvironmentData();
			if (environmentData != null) {
				StringData agentVersion = (StringData) environmentData
						.getData(EnvironmentLabels.AGENT_JAR_VERSION);
				if (agentVersion != null) {
					String Version = agentVersion.getValue();
					// The date is taken from the text after the last dot; with no dot, lastIndexOf
					// gives -1 and the whole string is used.
					String date = Version.substring(Version.lastIndexOf(".") + 1);

					// Only the first eight characters are kept, so a version ending in
					// "201008171230" compares as 20100817.
					if (8 < date.length())
						date = date.substring(0, 8);

					int dateInt = 0;
					try {
						// Any non-digit in the kept part makes the agent count as too old.
						dateInt = Integer.parseInt(date);
					} catch (NumberFormatException e) {
						// This is an old agent.jar or installation is
						// corrupted,
						// warn user to upgrade agent.jar

						TRACE.warning(MessageFormat
								.format(INCORRECT_AGENT_VERSION, Version)); //$NON-NLS-1$

						return false;
					}

					// Dates compare as plain integers in yyyymmdd order: 20100817 passes, 20100816
					// fails.
					if (dateInt >= goodAgentDate) {
						// date of agent.jar is at or after minimum
						return true;
					} else {
						// This is an out of date agent.jar
						return false;
					}
				} else {
					// Agent.jar level predates required information, out of
					// date
					return false;
				}
			}
		}
		return false;
	}
}
