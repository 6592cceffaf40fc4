package com.ibm.java.diagnostics.healthcenter.dumps;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Shows dump notifications to the user in an information box.
 */
public class DumpDialog {

	// Information description of dialog
	private static final String DUMPTEXT = Messages.getString("dump.info"); //$NON-NLS-1$
	static final String DUMPCREATED = Messages.getString("dump.written"); //$NON-NLS-1$
	static final String DUMPREQUESTED = Messages.getString("dump.requested"); //$NON-NLS-1$

	/**
	 * Display dialog for dump creation responses
	 * @param tp Tracepoint that has been written to
	 */
	public static void dumpWrittenDialog(TracePoint tp) {
		// With no parameters nothing is shown; at least two entries are expected, otherwise
		// indexing fails.
		Object[] tracePointParams = tp.getParameters();
		if (tracePointParams == null) {
			return;
		}

		// Job for when agent 'Write' message is received.
		String DumpMessage = tracePointParams[1].toString();
		String DumpType = tracePointParams[0].toString();
		// Parameter 0 fills the first placeholder (the dump type), parameter 1 the second.
		dumpWrittenDialog(MessageFormat.format(DUMPCREATED, DumpType, DumpMessage));
	}

	/**
	 * Display dialog for dumps requests
	 * @param message The text to display
	 */
	public static void dumpWrittenDialog(final String message) {
		final String msg = message;
		Display display = Display.getDefault();
		// Posted to the UI thread because trace points arrive on non-UI threads.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageBox mb = new MessageBox(shell);
				mb.setMessage(msg); //$NON-NLS-1$
				mb.setText(DUMPTEXT); //$NON-NLS-1$
				mb.open();
			}
		});
	}
}
