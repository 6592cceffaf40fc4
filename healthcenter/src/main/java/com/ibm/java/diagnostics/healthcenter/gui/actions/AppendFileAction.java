package com.ibm.java.diagnostics.healthcenter.gui.actions;

import org.eclipse.core.runtime.jobs.IJobChangeListener;

/**
 * Same as OpenFileAction except that run skips the confirm-and-destroy step, so files are added to
 * the current data.
 */
public class AppendFileAction extends OpenFileAction implements
		IJobChangeListener { // To detect when the job has finished.

	public AppendFileAction() {
		super();
	}

	@Override
	public void run() {
		// Calls processFiles directly so the existing marshaller and its data are kept.
		processFiles();
	}
}
