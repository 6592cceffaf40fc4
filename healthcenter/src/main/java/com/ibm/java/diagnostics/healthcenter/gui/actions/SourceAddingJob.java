package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.StatusManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataFactoryImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract class for allowing source data to be added as a background task
 * 
 */
public abstract class SourceAddingJob extends Job {

	/**
	 * connection to the source data
	 */
	private ConnectionDataBuilder connection;
	private final static String EMPTY_STRING = ""; //$NON-NLS-1$
	protected static final String PROBLEM = Messages.getString("CompareFileAction.problem"); //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(SourceAddingJob.class);
	protected static final int BYTES_PER_KILOBYTE = 1024;
	private final File file;

	/**
	 * Constructor
	 * 
	 * @param name of job being added
	 * @param file containing data
	 */
	protected SourceAddingJob(String name, File file) {
		super(name);
		this.file = file;
	}

	public IStatus run(IProgressMonitor progressMonitor) {

		try {

			final Marshaller marshaller = MarshallerImpl.getMarshaller(); 
			// Post-processing and compression are run less often while a source loads, and the
			// finally block below restores the defaults.
			marshaller.setPostprocessingFrequency(60000);
			marshaller.setCompressingFrequency(60000);

			// loop through files, calculating total size...
			long[] sizes = calculateTotalDataSize(file, progressMonitor);

			//calculate total size...
			if(sizes==null){
				marshaller.clearPostprocessingFrequency();
				marshaller.clearCompressingFrequency();
				return Status.CANCEL_STATUS;
			}

			long sizeInBytes = 0;
			for (long fileSize : sizes) {
				sizeInBytes += fileSize;
			}
			
			//...but actually use it in KB's!
			int size = (int) (sizeInBytes / BYTES_PER_KILOBYTE);

			progressMonitor.beginTask(Messages.getString("SourceAddingJob.reading.data"), size); //$NON-NLS-1$

			IProgressMonitor sourceAddingProgressMonitor = new SubProgressMonitor(progressMonitor, size);
			IStatus status = instantiateAndStartConnection(file, sourceAddingProgressMonitor, size);

			// Checked by identity, since the cancel path of instantiateAndStartConnection returns
			// this exact constant.
			if (status == Status.CANCEL_STATUS) {
				marshaller.clearPostprocessingFrequency();
				marshaller.clearCompressingFrequency();
				return status;
			}

			try {
				// block while marshalling
				marshaller.blockUntilParsingCompleted(size);
			} finally {
				// reset marshaller frequencies
				marshaller.clearPostprocessingFrequency();
				marshaller.clearCompressingFrequency();
			}

			progressMonitor.done();

			// Trigger a post processing
			((MarshallerImpl) MarshallerImpl.getMarshaller()).triggerPostProcess();			
			// Clears the job name so nothing stays in the status bar after the load finishes.
			this.setName(EMPTY_STRING);

			// report status
			if (progressMonitor.isCanceled()) {
				String template = Messages.getString("SourceAddingJob.open.cancelled"); //$NON-NLS-1$
				String message = MessageFormat.format(template, file.getName());
				StatusManager.setSources(message);
				Exception e = new Exception();
				// The cancel is passed to the connection as an error so it can stop and report.
				connection.errorOccurred(message, message, e);
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;
		} catch (Throwable t) {
			TRACE.warning(t.toString());
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Job names are usually displayed in the status bar, so if we want a cancelled message to be displayed there, we should use this method to get the name.
	 * 
	 * @return the name given to the job i a cancelled state.
	 */
	protected abstract String getCancelledJobName();

	/**
	 * causes progress bar to be incremented on the UI
	 * 
	 * uses a thread sleep and hidden progress bar to cause the progress bar to be incrementated and updated (sounds ugly, but does work!)
	 * 
	 */
	protected final IStatus instantiateAndStartConnection(final File file, final IProgressMonitor progressMonitor, final int size) {
		final int rate = 5;

		progressMonitor.beginTask(Messages.getString("ZipSourceAddingJob.unzipping.data"), size); //$NON-NLS-1$

		if (!progressMonitor.isCanceled()) {
			connection = (new ConnectionDataFactoryImpl()).createConnectionData(file);
			if (!progressMonitor.isCanceled()) {
				connection.connect(MarshallerImpl.getMarshaller());
			}
		}
		// The loop runs 100 steps, each reporting size/100 units. For 50000 KB each pause is
		// 50000/5/100 = 100 ms, so the whole loop takes about 10 s; below 500 KB the pause is 0.
		int pause = size / rate / 100;
		for (int i = 0; i < 100; i++) {
			try {
				if (progressMonitor.isCanceled()) {
					String template = Messages.getString("SourceAddingJob.open.cancelled"); //$NON-NLS-1$
					String message = MessageFormat.format(template, file.getName());

					StatusManager.setSources(message);
					Exception e = new Exception();

					// The connection is only set when the monitor was not cancelled before this
					// point, so it may still be null here.
					connection.errorOccurred(message, message, e);

					return Status.CANCEL_STATUS;
				} else {
					Thread.sleep(pause);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progressMonitor.worked(size / 100);
		}
		progressMonitor.done();

		return Status.OK_STATUS;
	}

	/**
	 * Determines the size of data to be read in. This is used to determine how long the job will take and display a progress bar relative to this.
	 * 
	 * @param file to be read
	 * @param monitor used to handle cancellation
	 * @return the sizes in bytes of the files to be read, or <code>null</code> to cancel
	 */
	protected abstract long[] calculateTotalDataSize(File file, IProgressMonitor monitor);

	/**
	 * Raises a warning message.
	 * 
	 * @param msg message to be shown
	 */
	protected void issueWarning(final String msg) {
		TRACE.warning(msg);
		final String message = msg;
		final Display display = PlatformUI.getWorkbench().getDisplay();
		if(display != null){
			// The dialog has to be opened on the UI thread, while this job runs in the background.
			display.asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PROBLEM, message);
				}
			});
		}
	}

	/**
	 * Handles an {@link IOException} thrown while reading a file by showing a warning describing the problem.
	 * 
	 * @param file the file being read
	 * @param iox exception thrown
	 */
	protected void handleIOException(File file, IOException iox) {
		String warning = MessageFormat.format(Messages.getString("SourceAddingJob.file.could.not.be.read"), file, iox.getLocalizedMessage()); //$NON-NLS-1$
		issueWarning(warning);
	}

}
