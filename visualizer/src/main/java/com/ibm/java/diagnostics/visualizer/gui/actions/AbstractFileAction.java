/*
 * Base class for workbench-window actions that ask the user for files and pass each one to
 * internalRun. init stores the window whose shell parents the file dialog, so run() needs init to
 * be called first, and dispose clears that window again. Subclasses supply the dialog title and
 * style.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class AbstractFileAction extends Action implements IWorkbenchWindowActionDelegate {

	protected IWorkbenchWindow window;
	
	protected AbstractFileAction() {
		super();
	}

    protected abstract String getDialogName();
    protected abstract int getDialogStyle();
	
	/**
	 * Each returned name is joined to the dialog's filter directory. The array has one slot per
	 * name, and a name whose file does not exist leaves its slot null.
	 */
	protected File[] queryFile() {
		File[] names = null;
		
        FileDialog dialog = new FileDialog(window.getShell(), getDialogStyle());
        dialog.setText(getDialogName());
        dialog.open();
        String[] files = dialog.getFileNames();
        String path = dialog.getFilterPath();
        names = new File[files.length];
        
        for (int i = 0; i < files.length; i++) {
        	File temp = new File(path + File.separator + files[i]);
        	if (temp.exists()){
        		names[i] = temp;
        	}
        }
        
		return names;
	}

	protected abstract void internalRun(File file);

	/**
	 * Unlike run(), this skips null and missing files before calling internalRun.
	 */
	public void run(File file) {
		if (file != null && file.exists()) {
			internalRun(file);
		}
	}
	
	/**
	 * Every slot from queryFile is handed on, null ones included, so internalRun has to accept
	 * null.
	 */
	public void run() {
		
		File[] files = queryFile();
		if (files != null){
			for (File file : files) {
				internalRun(file);
			}
		}
		
	}

	public void run(IAction action) {
		run();
	}

	public void dispose() {
		window = null;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
