/*
 * Opens the desktop's default mail client with a new feedback message that already has a subject.
 * A bad URI or a failed launch is only logged as a warning, and the user is not shown anything.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FeedbackAction implements IWorkbenchWindowActionDelegate {

	private static final Logger TRACE = LogFactory.getTrace(FeedbackAction.class);
	
	@Override
    public void dispose() {
        
    }

	@Override
    public void init(IWorkbenchWindow window) {
    }

	@Override
    public void run(IAction action) {
		try {
	        // The subject is percent-encoded, with %20 for each space, because the whole string
	        // must parse as a URI.
	        URI mailtoURI = new URI("mailto:feedback@support.example?subject=Health%20Center%20feedback"); //$NON-NLS-1$
	        try {
	            Desktop.getDesktop().mail(mailtoURI);
	        } catch (IOException e) {
	            TRACE.log(Level.WARNING, e.getMessage(), e);
	        }
        } catch (URISyntaxException syntaxError) {
        	TRACE.log(Level.WARNING, syntaxError.getMessage(), syntaxError);
        }
    }

	@Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
