/*
 * Saves the marshaller's backing data to an .hcd file that the user picks in a save dialog. A
 * temporary shell parents both the dialog and any error box, and it is disposed at the end of run
 * on every path. The name gets the .hcd suffix when it lacks one, and saveBackingHCD then writes
 * the file. An IOException is logged and shown in an error box.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;

import java.io.IOException;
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

public class SaveDataAction implements IWorkbenchWindowActionDelegate {
	private static final Logger TRACE = LogFactory.getTrace(SaveDataAction.class);
	private static final String SAVE = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("SaveDataAction.save"); //$NON-NLS-1$

	@Override
	public void run(IAction action) {
		final String HCD_SUFFIX = ".hcd"; //$NON-NLS-1$
		// Display.getCurrent is non-null only on the UI thread, so run has to be called there.
		final Display display = Display.getCurrent();
		final Shell shell = new Shell(display);
		shell.setSize(400, 400);
		FileDialog fd = new FileDialog(shell, SWT.SAVE);					
	    fd.setText(SAVE);
	    shell.setActive();
	    String[] filterExt = { "*.hcd" }; //$NON-NLS-1$
	    fd.setFilterExtensions(filterExt);
	    String saveFileName = fd.open();
	    
	    if(saveFileName != null) {
	    	// Example: report becomes report.hcd. The check is case sensitive, so data.HCD becomes
	    	// data.HCD.hcd.
	    	if(! saveFileName.endsWith(HCD_SUFFIX)) {
	    		saveFileName = saveFileName + HCD_SUFFIX;
	    	}
		    
		    // An IOException while saving is logged and reported to the user.
		    try {
		    	MarshallerImpl.getMarshaller().saveBackingHCD(saveFileName);		    	
			} catch (IOException e) {
				TRACE.log(Level.WARNING, "Unable to save data to " + saveFileName, e); //$NON-NLS-1$
				// The error box uses the temporary shell as its parent, which is why shell.dispose
				// comes only after the try block.
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText(SAVE);
				mb.setMessage(e.toString());
				mb.open();
			} 
	    }    
	    
    	shell.dispose();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void init(IWorkbenchWindow window) {
		
	}

}
