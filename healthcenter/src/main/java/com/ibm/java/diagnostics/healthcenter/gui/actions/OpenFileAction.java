/*
 * Opens each chosen file as a scheduled background job. A file that opens as a zip archive goes to
 * ZipSourceAddingJob, and any other file goes to FileSourceAddingJob. internalRun first closes the
 * welcome page, then attaches the optional listener and schedules the job. A file that does not
 * exist produces a warning dialog. The dialog caption and the title both use the same OPEN text.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;

public class OpenFileAction extends AbstractEditorAction {

	private static final Logger TRACE = LogFactory.getTrace(OpenFileAction.class);

	protected static final String PROBLEM = Messages.getString("CompareFileAction.problem"); //$NON-NLS-1$
	private static final String OPEN = Messages.getString("OpenFileAction.open"); //$NON-NLS-1$

	public OpenFileAction(String initalFile) {
		super(initalFile);
		setEnabled(true);
	}

	public OpenFileAction(TreeViewer viewer) {
		super(viewer);
		setEnabled(true);
	}

	/**
	 * No initial folder and no viewer, so the file always comes from the dialog.
	 */
	public OpenFileAction() {
		this((String)null);
	}

	@Override
	protected void internalRun(File file, IJobChangeListener changeListener) {
		if(TRACE.isLoggable(Level.FINE)) {
			TRACE.fine("Opening file " + file.getAbsolutePath());  //$NON-NLS-1$
		}
		if (file != null && file.exists()) {
			IWorkbenchPage page = this.window.getActivePage();

			closeWelcomePage(page);

			String jobName = Messages.getString("OpenFileAction.opening.file"); //$NON-NLS-1$
			Job job = null;
			// The type is decided by whether ZipFile can open the file, not by its extension; the
			// probe is closed straight away.
			if(isZipFile(file)) {
				job = new ZipSourceAddingJob(jobName, file);
			} else {
				job = new FileSourceAddingJob(jobName, file);
			}
			// With a listener attached, the base class's done() starts the next file once this job
			// ends.
			if(changeListener != null) {
				// Notifies the listener when the job finishes, so further files can be processed in turn.
				job.addJobChangeListener(changeListener);
			}
			// Marks the job as started by the user and gives it the long-running priority, which
			// the job manager schedules after shorter jobs.
			job.setUser(true); // user-initiated job
			job.setPriority(Job.LONG); // long-running job
			job.schedule();
		} else {
			// A null file is ignored; a missing one is named in a warning dialog.
			if(file != null) {
				String msg = MessageFormat.format(FILE_IS_NULL_MESSAGE, file.getName());
				TRACE.warning(PROBLEM);
				MessageDialog.openWarning(this.window.getShell(),PROBLEM, msg);
			}
		}
	}

	private boolean isZipFile(File file) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(file);
		} catch (IOException ioe) {
			// Any IOException, including a failure to read the file as a zip, means the file is
			// loaded as a plain file.
			return false;
		} finally {
			if(zip != null) {
				try {
					zip.close();
				} catch (IOException e) {/* Ignore this IO exception, as it cannot be handled.*/}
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

	@Override
	protected int getDialogStyle() {
		return SWT.OPEN | SWT.MULTI;
	}

}
