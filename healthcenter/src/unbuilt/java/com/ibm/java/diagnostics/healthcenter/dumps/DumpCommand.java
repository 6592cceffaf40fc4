/*
 * Decides whether a dump may be requested from the monitored JVM and then either opens the dump
 * wizard or warns that the agent is too old. The command framework calls execute, which calls run.
 * run asks agentLevelGood, which reads the agent jar version from the marshaller's JVM environment
 * data and compares the digits after its last dot with goodAgentDate. If the check passes, a
 * non-blocking DumpWizard dialog opens on the active workbench shell; otherwise agentOldDialog
 * posts an error message box to the UI thread.
 */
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

public class DumpCommand extends AbstractHandler {

	private static final Logger TRACE = LogFactory.getTrace(DumpCommand.class);
	private static final String CLASSNAME = DumpCommand.class.getName();
	private static Display display = Display.getDefault() ;
	private static final String DUMPERROR = Messages.getString("dump.error"); //$NON-NLS-1$
	private static final String DUMPERRORMESSAGE = Messages.getString("dump.error.message"); //$NON-NLS-1$
	private static final String AGENTDUMPERRORMESSAGE = Messages.getString("agent.dump.error.message"); //$NON-NLS-1$
	private static final String INCORRECT_AGENT_VERSION = Messages.getString("agent.version.incorrect"); //$NON-NLS-1$
	/**
	 * Lower bound for the integer parsed from the agent version's last dot-separated segment; a
	 * parsed value equal to it counts as good.
	 */
	private static final int goodAgentDate = 20100817;


	/**
	 * The event is not read, and null is returned as the handler result whichever branch run
	 * takes.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		run(); 
		
		return null;
	}
	
	public void run() {
		
		TRACE.entering(CLASSNAME, "DumpAction"); //$NON-NLS-1$
		
		if (agentLevelGood()) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 
			Wizard wizard = new DumpWizard(); 
			WizardDialog dialog = new WizardDialog(shell, wizard); 
			dialog.setHelpAvailable(false);
			dialog.setPageSize(650, 130);
			// With blocking off, open returns at once instead of waiting for the wizard to close.
			dialog.setBlockOnOpen(false);
			dialog.create();
			dialog.open();
		}
		else {
			agentOldDialog();
		}

		TRACE.exiting(CLASSNAME, "DumpAction"); //$NON-NLS-1$
	}
	
	private void agentOldDialog() {
		// asyncExec queues the box on the display's UI thread, so this method returns before the
		// box is shown.
		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageBox mb = new MessageBox(shell);
				mb.setMessage(AGENTDUMPERRORMESSAGE);
				mb.setText(DUMPERROR);
				mb.open();
				
			}
		}
		);
	}

	private boolean agentLevelGood() {
		
		// Any missing link in the chain of data objects below falls through to the final false.
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		
		Data data = marshaller.getData(null);
		
		if (null != data) {
			// The cast assumes the marshaller returns a JVMDataImpl; any other type throws
			// ClassCastException.
			Data environmentData = ((JVMDataImpl)data).getEnvironmentData(); 
			if (null != environmentData) {
				StringData agentVersion = (StringData)environmentData.getData(EnvironmentLabels.AGENT_JAR_VERSION);
				if (null != agentVersion) {
					String Version = agentVersion.getValue();
					// to be good, the agent date must be at least goodAgentDate which is set above.
					String date = Version.substring(Version.lastIndexOf(".")+1); //$NON-NLS-1$
					
					// keep only the leading 8 characters (the date) for number comparison
					if (8<date.length()) {
						// Example: version "a.b.2011010199" gives the suffix "2011010199", which
						// is cut to "20110101". With no dot, lastIndexOf gives -1, so the whole
						// string is kept.
						date = date.substring(0, 8);
					}
					
					int dateInt = 0; 
					
					try  {
						dateInt = Integer.parseInt(date);
					} catch (NumberFormatException e) {
						// A suffix that is not all digits, such as an empty one, is logged and
						// treated as a too-old agent.
						TRACE.warning(MessageFormat.format(INCORRECT_AGENT_VERSION, Version) );
						return false;
					}
					
					if (dateInt >= goodAgentDate ) {
						return true;
					}
				}	
			}
		}
		return false;
	}
	
}
