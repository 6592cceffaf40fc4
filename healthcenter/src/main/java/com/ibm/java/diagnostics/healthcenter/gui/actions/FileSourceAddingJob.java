/*
 * Specializes SourceAddingJob for importing one plain file. It takes the cancelled-job name from
 * the message bundle and reports the total data size as the file's length in bytes, in a
 * one-element array.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileSourceAddingJob extends SourceAddingJob {

	protected static final String FILE_IS_INVALID_ZIPFILE = Messages.getString("ImportDataAction.invalid.zip.message"); //$NON-NLS-1$

	protected FileSourceAddingJob(String name, File file) {
		super(name, file);
	}

	@Override
	protected String getCancelledJobName() {
		return Messages.getString("SourceAddingJob.open.cancelled"); //$NON-NLS-1$
	}

	@Override
	protected long[] calculateTotalDataSize(File file, IProgressMonitor monitor) {
		return new long[] { file.length() };
	}


}
