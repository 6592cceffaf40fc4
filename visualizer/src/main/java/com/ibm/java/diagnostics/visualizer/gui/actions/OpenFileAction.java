/*
 * Opens each chosen file that exists in a new tabbed visualizer editor, closing the welcome page
 * first. A missing file gives a warning naming it, and a null file is skipped.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class OpenFileAction extends AbstractEditorAction {

	private static final String OPEN = Messages.getString("OpenFileAction.open");

	public OpenFileAction() {
		super();
		setEnabled(true);
	}

	public void internalRun(File file) {
		if (file != null && file.exists()) {
			IEditorInput input = createEditorInput(file);

			// The tabbed editor id is used directly, so an override of getEditorId has no effect
			// here.
			String editorId = MULTIPAGE_EDITOR_CLASSNAME;

			IWorkbenchPage page = window.getActivePage();

			try {
				closeWelcomePage(page);
				page.openEditor(input, editorId);
			} catch (PartInitException e) {
				// An editor that fails to open is only printed to standard error; the user sees no
				// dialog.
				e.printStackTrace();
			}
		} else if (file != null){
			String msg = MessageFormat.format(FILE_IS_NULL_MESSAGE, new Object [] {file.getName()});
			MessageDialog.openWarning(window.getShell(), PROBLEM, msg);
		}

	}

	@Override
	protected String getDialogName() {
		return OPEN;
	}

	@Override
	protected String getTitle() {
		return OPEN;
	}

}
