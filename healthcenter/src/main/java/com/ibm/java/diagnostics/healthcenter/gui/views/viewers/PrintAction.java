/*
 * Prints a displayer's content. The action asks the user for a printer, queues the print on the UI
 * thread, and disposes the printer once that print has finished or failed.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.viewers;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

/**
 * A delegate action for printing a displayer.
 *
 *
 */

public class PrintAction extends Action {
	
    private static final Logger TRACE = LogFactory.getTrace(PrintAction.class);

    private DataDisplayer displayer;

    public PrintAction(DataDisplayer displayer) {
        this.displayer = displayer;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Display.getCurrent is non-null only on the UI thread, so run must be called there.
        PrintDialog dialog = new PrintDialog(Display.getCurrent().getActiveShell(), SWT.NONE);
        // Returns null when the user cancels, in which case no printer is created and nothing is
        // printed.
        final PrinterData currentPrinter = dialog.open();
        if (currentPrinter != null) {
            final Printer printer = new Printer(currentPrinter);
            // The Thread serves only as a Runnable here: asyncExec runs it on the UI thread and
            // never starts it as its own thread.
            Display.getDefault().asyncExec(new Thread() {
                @Override
                public void run() {
                    try {
                        displayer.print(printer);
                    } catch (JavaDiagnosticsException e) {
                        // Print failures are only traced, never shown to the user.
                        TRACE.warning(e.toString());
                    } finally {
                        // Dispose only once the queued print has run
                        printer.dispose();
                    }
                }
                
            });
        }
    }

   

}
