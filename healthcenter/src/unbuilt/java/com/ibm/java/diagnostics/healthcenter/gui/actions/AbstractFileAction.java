/*
 * Base for workbench actions that pick a file with an SWT dialog and pass it to the subclass's
 * internalRun. First, run() asks DestroyMarshallerConfirmer whether the current data may go and
 * destroys the marshaller. It then calls queryFile, records the chosen file's parent folder with
 * the shared recent-folders helper, and calls internalRun. init must supply the window before a
 * dialog can open.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.util.RecentFoldersPreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

// Superclass for actions that launch File dialogs.
@SuppressWarnings("restriction")
public abstract  class AbstractFileAction extends Action implements IWorkbenchWindowActionDelegate {
	
	protected static final String PROBLEM = Messages.getString("CompareFileAction.problem"); //$NON-NLS-1$
	
	/**
	 * Searched for in the os.name property to tell Windows from every other system.
	 */
	private static final String WINDOWS_CHARACTERISTIC_STRING = "indows"; //$NON-NLS-1$
	private static final String OS_NAME = "os.name"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(AbstractFileAction.class);

	protected IWorkbenchWindow window;
	
	private String initialFile = null;

	private TreeViewer viewer = null;
	
	/**
	 * Shared by all file actions; each pick of an existing file adds its canonical parent folder
	 * here.
	 */
	protected final static RecentFoldersPreferencesHelper helper = new RecentFoldersPreferencesHelper();
	
	protected AbstractFileAction () {
		
	}
	
	protected AbstractFileAction (String initialFile) {
		this();
		this.initialFile = initialFile;		
	}
		
	protected AbstractFileAction (TreeViewer viewer) {
		this();
		this.viewer = viewer;
	}
	
	// Open a file selection dialog and return the resulting java.io.File object. Null if canceled or the file does not exist.
	protected File queryFile () {
		
		File result = null;
		String filterPath = null;
		
		if (viewer != null) {
			File selectedFile = null;
			ISelection selection = viewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				Object selectedElem = ((IStructuredSelection)selection).getFirstElement();
				
				if (selectedElem instanceof File) {
					selectedFile = (File)selectedElem;
				} else if (selectedElem instanceof String) {
					selectedFile = new File((String)selectedElem);
				}
				if (selectedFile != null) {
					// A selected directory only seeds the dialog's starting folder, while a
					// selected plain file is used directly and no dialog opens.
					if (selectedFile.isDirectory()) {
						filterPath = selectedFile+File.separator;
					} else {
						result = selectedFile;
					}
				}
			}
		}
		
		if (result == null) {
			FileDialog fileDialog = new FileDialog(window.getShell(), getDialogStyle());
			// When initialFile is set, it replaces any starting folder taken from the viewer
			// selection.
			if (initialFile != null) {
				// True for any os.name without the Windows substring, not only for Linux.
				boolean isLinux = System.getProperty(OS_NAME).indexOf(WINDOWS_CHARACTERISTIC_STRING)==-1;
				/*
				 * We suggest the filterPath with a trailing File.separator unless it's Linux and then we'll
				 * go looking inside
				 */
				filterPath = initialFile+File.separator;
				if (isLinux) {
					/*
					 * As a guess at where the users is most likely to want to be looking, we search for a directory
					 * and use that if we find one.  Otherwise we fall back to the first visible file.
					 */
					File f = new File(initialFile);
					File[] subFiles = f.listFiles();

					// listFiles gives null when initialFile is not a readable directory, leaving
					// the plain path as the starting folder.
					if (subFiles != null) {
						// Takes the first visible entry in listing order. A directory becomes the
						// starting folder and a file becomes the suggested name; either way the
						// loop stops. For example, the entries [.cache, notes.txt, logs] suggest
						// notes.txt.
						for (File subFile : subFiles) {
							if (!subFile.isHidden()) {
								if (subFile.isDirectory()) {
									filterPath = subFile.getAbsolutePath();
									break;
								} else {
									fileDialog.setFileName(subFile.getName());
									break;
								}
							}
						}
					}
				}
			}
			if (filterPath != null) {
				fileDialog.setFilterPath(filterPath);
			}
			fileDialog.setText (getDialogName());
			String fileName = fileDialog.open();

			if (fileName != null && fileName.length() > 0) { // If OK
				result = new File (fileName);
			}
		}
		// Cancelling, or a chosen path that does not exist, yields null.
		if (result != null && result.exists()) {
			return result;
		}

		return null;
	}
	
	protected abstract String getDialogName();
	
	protected abstract int getDialogStyle();
	
	protected abstract void internalRun (File file);
	
	public void run(File file) {
		// Missing files are ignored entirely; a canonicalization failure only logs a warning, and
		// internalRun still runs.
		if (file.exists()) {
			try {
				File canonicalFile = file.getCanonicalFile();
				String path = canonicalFile.getParent();
				helper.addFolder(path);
			} catch (IOException e) {
				TRACE.warning (e.toString());
			}
			internalRun(file);
		}
	}
	
	@Override
	public void run() {
		DestroyMarshallerConfirmer destroyMarshallerConfirmer = new DestroyMarshallerConfirmer(Messages.getString("AbstractFileAction.file")); //$NON-NLS-1$
		boolean result = destroyMarshallerConfirmer.confirmCloseExistingConnection();
		// Declining the confirmation ends the action with no dialog shown and the current data
		// kept.
		if (result) {
		// Destroyed before the file is chosen, so the existing marshaller is gone even if the file
		// dialog is then cancelled.
		MarshallerImpl.destroyMarshaller();		
			File file = queryFile();
			
			if (file != null && file.exists()) {
				try {
					File canonicalFile = file.getCanonicalFile();
					String path = canonicalFile.getParent();
					helper.addFolder(path);
				} catch (IOException e) {
					TRACE.warning (e.toString());
				}
			}
			
			// internalRun receives null here when the dialog was cancelled or the file is missing.
			internalRun (file);
		}
	}

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
		this.window = null;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
