package com.ibm.java.diagnostics.healthcenter.classes.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Dialogs of the class histogram views.
 */
public class ClassHistogramGuiUtil {

	private ClassHistogramGuiUtil() {
	}

	/**
	 * Tells the user that the connected agent is too old to collect a class histogram.
	 */
	public static void agentOldDialog() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active workbench window, for example when called off the UI thread, the shell is
		// null.
		Shell shell = window == null ? null : window.getShell();
		MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		mb.setText(Messages.getString("ClassHistogram.Table.name")); //$NON-NLS-1$
		mb.setMessage(Messages.getString("ClassHistogram.agent.old")); //$NON-NLS-1$
		// open blocks until the user closes the box.
		mb.open();
	}
}
