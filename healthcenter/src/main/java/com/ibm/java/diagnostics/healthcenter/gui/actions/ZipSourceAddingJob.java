/*
 * Reads a ZIP-format source and returns one uncompressed size per entry, in enumeration order,
 * stopping early if the progress monitor is cancelled. A malformed archive gives a warning and
 * null; any other I/O failure goes to the inherited handler and gives an empty array.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Specialisation that calculates the total data size for a ZIP file
 */
public class ZipSourceAddingJob extends SourceAddingJob {

	protected ZipSourceAddingJob(String name, File file) {
		super(name, file);
	}
	
	@Override
	protected long[] calculateTotalDataSize(File file,
			IProgressMonitor progressMonitor) {
		long[] totals = null;
		try {
			ZipFile zf = new ZipFile(file);
			totals = new long[zf.size()];

			int count = 0;
			Enumeration<? extends ZipEntry> it = zf.entries();
			while (it.hasMoreElements() && !progressMonitor.isCanceled()) {
				ZipEntry entry = it.nextElement();
				long size = entry.getSize();

				// Each entry fills its own slot: entries of 100 and 250 bytes give {100, 250}.
				// Slots not reached before cancellation stay 0.
				totals[count] += size;
				count++;
			}

			zf.close();
		} catch (ZipException e) {
			String message;
			// Files ending in .hcd get a health-center-specific message instead of the generic ZIP
			// one.
			if(file.getName().endsWith(".hcd")) { //$NON-NLS-1$
				message = Messages.getString("ZipSourceAddingJob.not.valid.healthcenter.file"); //$NON-NLS-1$
			} else {
				message = Messages.getString("ZipSourceAddingJob.not.valid.zip.file"); //$NON-NLS-1$
			}
				
			message = MessageFormat.format(message, file);
			issueWarning(message);
			totals = null;
		} catch (IOException e) {
			handleIOException(file, e);
			totals = new long[0];
		}
		return totals;
	}

	@Override
	protected String getCancelledJobName() {
		return Messages.getString("SourceAddingJob.open.cancelled"); //$NON-NLS-1$
	}

}
