/*
 * Exports JVM trace data from the marshaller's sources to a file the user picks, then reports the
 * result in a message box. exportJVMTrace walks every source the marshaller holds. A source counts
 * as trace when its name starts with TRACE in any case and does not end with Configuration. For
 * each such source that has a backing stream, it opens a save dialog filtered to *.trc, copies the
 * stream through TraceExporter.convert and closes both streams. Result and error boxes are queued
 * with Display.asyncExec, and a separate unavailable message is queued when no source name
 * matches.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceExporter;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This class exports the JVM trace data held in the trace sources to a file
 * chosen by the user.
 *
 */
public class ExportJVMTraceAction implements IWorkbenchWindowActionDelegate {
	
	private static final String EXPORT_JVM_TRACE_DIALOG_TITLE = Messages.getString("ExportJVMTraceAction.dialog.title"); //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(ExportJVMTraceAction.class);
	
	/**
	 * Shows the message in a box titled with the export dialog title. asyncExec queues the box on
	 * the UI thread, so the caller goes on at once, and each call queues its own box.
	 */
	private static void traceWrittenDialog(final String message) {
		final String msg = message;
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageBox mb = new MessageBox(shell);
				mb.setMessage(msg); 
				mb.setText(EXPORT_JVM_TRACE_DIALOG_TITLE);
				mb.open();
				
			}
		});
	}

	@Override
	public void run(IAction action) {
		exportJVMTrace();		
	}
	
	/**
	 * Tells the user that no trace source exists. The box is queued through asyncExec in the same
	 * way as traceWrittenDialog.
	 */
	private void functionNotAvailable() {
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageBox mb = new MessageBox(shell);
				mb.setMessage(Messages.getString("ExportJVMTraceAction.trace.unavailable"));  //$NON-NLS-1$
				mb.setText(Messages.getString("ExportJVMTraceAction.dialog.title"));  //$NON-NLS-1$
				mb.open();
				
			}
		});
	}
	
	public void exportJVMTrace() {
		final Marshaller marshaller = MarshallerImpl.getMarshaller();
		// Set as soon as a name matches, even if that source has no backing stream or the user
		// cancels its dialog. So the unavailable message appears only when no source name matches
		// at all.
		boolean traceExists = false;
		final Collection<Source> sources = marshaller.getSources();
		String saveFileName = null;
		
		if(! sources.isEmpty()) {
			for (Source source : sources) {
				String name = source.getName();
				// Only the prefix test is upper-cased, so traceData matches. The Configuration
				// test is case sensitive, so TraceConfiguration is skipped but Traceconfiguration
				// is not.
				if (name.toUpperCase().startsWith("TRACE") && !name.endsWith("Configuration")){ //$NON-NLS-1$ //$NON-NLS-2$
					traceExists=true;
					
					InputStream backingStream = source.getBackingStream();

					if(backingStream != null) {
						FileOutputStream traceOut = null;
						
						try {
							// Display.getCurrent is non-null only on the UI thread. The temporary
							// shell exists just to parent the save dialog and is disposed as soon
							// as the dialog returns.
							final Display display = Display.getCurrent();
							final Shell shell = new Shell(display);
							shell.setSize(400, 400);
							final FileDialog fd = new FileDialog(shell, SWT.SAVE);					
						    fd.setText(EXPORT_JVM_TRACE_DIALOG_TITLE);
						    shell.setActive();
						    String[] filterExt = { "*.trc" }; //$NON-NLS-1$
						    fd.setFilterExtensions(filterExt);
						    saveFileName = fd.open();
						    shell.dispose();
						    
						    // dialog cancelled
						    if (saveFileName == null) {
						    	// continue moves to the next source, but the finally block still
						    	// runs first and closes this source's backing stream.
						    	continue;
						    }
							
							// The name is used exactly as the dialog returned it; no .trc suffix
							// is added here.
							traceOut = new FileOutputStream(saveFileName);
							
							TRACE.fine("Extracting JVM trace from " + name + " to " + saveFileName); //$NON-NLS-1$ //$NON-NLS-2$
							TraceExporter.convert(backingStream, traceOut);
							
							final String msg = MessageFormat.format(Messages.getString("ExportJVMTraceAction.export.successful"),saveFileName);
							traceWrittenDialog(msg);
						} catch (IOException e) {
							TRACE.log(Level.WARNING, MessageFormat.format(Messages.getString("ExportJVMTraceAction.ioexception"),saveFileName),e);
							traceWrittenDialog(MessageFormat.format(Messages.getString("ExportJVMTraceAction.ioexception"),saveFileName));
						} catch (OutOfMemoryError outOfMemory) {
							TRACE.log(Level.WARNING, MessageFormat.format(Messages.getString("ExportJVMTraceAction.ioexception"),saveFileName),outOfMemory);
							traceWrittenDialog(MessageFormat.format(Messages.getString("ExportJVMTraceAction.ioexception"),saveFileName));
						} finally {							
							// Runs on success, failure and cancel alike. The output stream is
							// closed only if it was opened, while the backing stream is always
							// closed.
							try {
								if(traceOut != null) {
									traceOut.close();
								}
								backingStream.close();
							} catch (IOException e) {
								TRACE.log(Level.WARNING, MessageFormat.format(Messages.getString("ExportJVMTraceAction.ioexception"),saveFileName),e);
							}
						}
					}			
				}
			}
		}
		
		if (! traceExists) {
			functionNotAvailable();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		//not used
	}

	@Override
	public void dispose() {
		//not used
	}

	@Override
	public void init(IWorkbenchWindow window) {
		//not used
	}

}
