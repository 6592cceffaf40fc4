/*
 * Imports a data file, chosen through AbstractEditorAction, into the workbench as a background
 * job. internalRun closes the welcome page, then picks ZipSourceAddingJob when the file opens as a
 * zip archive and FileSourceAddingJob otherwise. It schedules the job as a user job with long
 * priority. A null file does nothing, and a missing file is logged and shown in a warning dialog.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;

public class OpenFileAction extends AbstractEditorAction {
	
	private static final Logger TRACE = LogFactory.getTrace(OpenFileAction.class);

	protected static final String PROBLEM = Messages.getString("CompareFileAction.problem"); //$NON-NLS-1$
	
	private static final String OPEN = Messages.getString("OpenFileAction.open"); //$NON-NLS-1$
	
	public OpenFileAction(final String initialFile) {
		super(initialFile);
		setEnabled(true);
	}
	
	public OpenFileAction(final TreeViewer viewer) {
		super(viewer);
		setEnabled(true);
	}

	public OpenFileAction() {
		// The cast selects the String constructor, because a bare null would match both the String
		// and the TreeViewer constructors.
		this((String) null);
	}

	@Override
	public void internalRun(File file) {
		if (file != null && file.exists()) {
			IWorkbenchPage page = window.getActivePage();
			closeWelcomePage(page);
			String jobName = Messages.getString("OpenFileAction.opening.file");
			Job importJob;
			if (isZipFile(file)) {
				importJob = new ZipSourceAddingJob(jobName, file);
			} else {
				importJob = new FileSourceAddingJob(jobName, file);
			}
			// Marks the job as user-initiated so the workbench can show its progress. LONG
			// priority lets shorter jobs run ahead of it.
			importJob.setUser(true);
			importJob.setPriority(Job.LONG);
			importJob.schedule();			
		} else {
			if(file != null) {
				// The file-is-null message is used for a file that does not exist, formatted with
				// the file's name.
				String msg = MessageFormat.format(FILE_IS_NULL_MESSAGE, file.getName());
				TRACE.warning(PROBLEM);
				MessageDialog.openWarning(window.getShell(), PROBLEM, msg);
			}
		}
	}

	/**
	 * A file counts as a zip only if ZipFile can open it. Any IOException, as for a plain non-zip
	 * file, gives false, and an opened archive is closed again before returning.
	 */
	private boolean isZipFile(File file) {
		ZipFile zip = null; 
		try {
			zip = new ZipFile(file);
		} catch (IOException e) {
			return false;
		} finally {
			if(zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					//close quietly
				}
			}
		}
		return true;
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
