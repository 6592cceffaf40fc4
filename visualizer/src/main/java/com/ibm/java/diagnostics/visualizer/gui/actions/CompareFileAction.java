/*
 * Adds chosen files to the tabbed visualizer editor when it is the active editor, and otherwise
 * opens a new editor for them. All instances are kept in one shared set. The static editorOpened
 * and editorClosed hooks keep a shared count of open editors: the first editor opening enables
 * every instance, and the last one closing disables them. Failures are logged and then shown in an
 * error dialog.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.util.weak.WeakHashSet;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class CompareFileAction extends AbstractEditorAction {

	private static final Logger TRACE = LogFactory.getTrace(CompareFileAction.class);

	private static int editorCount = 0;

	/**
	 * Created by the first constructor and shared so the static hooks can reach every instance.
	 */
	private static Set actions ;

	private static final String ERROR_ADDING_FILE_TO_EDITOR = Messages.getString("CompareFileAction.error.adding.file.to.editor");
	private static final String ADD_FILE = Messages.getString("CompareFileAction.add.file");

	public CompareFileAction() {
		super();
		if (actions == null){
			actions = new WeakHashSet();
		}
		actions.add(this);
	}

	public void init(IWorkbenchWindow window) {
		super.init(window);
		// An action created while editors are already open starts out enabled.
		setEnabled(editorCount > 0);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * A null file is skipped silently, and a file that does not exist produces a warning naming
	 * it.
	 */
	public void internalRun(File file) {
		if (file != null && file.exists()) {
			addFile(file);
		} else if (file != null){
			String msg = MessageFormat.format(FILE_IS_NULL_MESSAGE, new Object [] {file.getName()});
			MessageDialog.openWarning(window.getShell(), PROBLEM, msg);
		}

	}

	private void addFile(File file) {
		try {
			IEditorInput input = createEditorInput(file);

			String editorId = getEditorId(file);

			IWorkbenchPage page = window.getActivePage();

			// If the active editor is the tabbed visualizer editor, the file goes to that editor's
			// addFile. Otherwise the welcome page is closed and a new editor opens.
			if (isAddablePage()){
				((GCAndMemoryVisualizerTabbedEditor) page.getActiveEditor()).addFile(file, input);
			} else {
				closeWelcomePage(page);
				page.openEditor(input, editorId);
			}

		} catch (PartInitException e) {
			// PartInitException carries a status for ErrorDialog, while the other two failures
			// only supply a localised message.
			TRACE.log(Level.WARNING, e.toString(), e);
			ErrorDialog.openError(window.getShell(), ERROR_ADDING_FILE_TO_EDITOR , null,
					e.getStatus());
		} catch (GCAndMemoryVisualizerException e) {
			TRACE.log(Level.WARNING, e.toString(), e);
			MessageDialog.openError( window.getShell(), ERROR_ADDING_FILE_TO_EDITOR,
							e.getLocalizedMessage() );
		} catch (CoreException e) {
			TRACE.log(Level.WARNING, e.toString(), e);
			MessageDialog.openError( window.getShell(), ERROR_ADDING_FILE_TO_EDITOR,
					e.getLocalizedMessage() );
		}
	}

	private boolean isAddablePage() {
		boolean isAddableEditor = false;
		if (window != null){
			IWorkbenchPage page = window.getActivePage();
			if (page != null){
				isAddableEditor = page.getActiveEditor() instanceof GCAndMemoryVisualizerTabbedEditor;
			}
		}
		return isAddableEditor;
	}

	/**
	 * Call this once for each editor that opens. Example: with a count of 0, the call enables
	 * every registered action and sets the count to 1; a second call only raises the count to 2.
	 */
	public static void editorOpened() {
		/*
		 * Enable compare file actions, as the editor is just open
		 */
		if (editorCount == 0 && actions != null){
			Iterator<CompareFileAction> it = actions.iterator();
			while (it.hasNext()) {
				CompareFileAction compare = it.next();
				compare.setEnabled(true);
			}
		}
		editorCount++;
	}
	
	/**
	 * Example: going from 2 to 1 leaves the actions enabled, and going from 1 to 0 disables them
	 * all.
	 */
	public static void editorClosed() {
		editorCount--;
		if (editorCount == 0 && actions != null) {
			/*
			 * Disable compare file actions, as the last editor
			 * just closed
			 */
			Iterator<CompareFileAction> it = actions.iterator();
			while (it.hasNext()) {
				CompareFileAction compare = it.next();
				compare.setEnabled(false);
			}
		}
	}

	@Override
	protected String getDialogName() {
		return ADD_FILE;
	}

	@Override
	protected String getTitle() {
		return ADD_FILE;
	}

	/**
	 * SWT.MULTI lets the dialog return several files, and each one is added in turn.
	 */
	@Override
	protected int getDialogStyle() {
		return SWT.MULTI;
	}
}
