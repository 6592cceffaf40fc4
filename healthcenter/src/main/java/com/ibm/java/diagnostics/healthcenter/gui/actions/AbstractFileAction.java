/*
 * Lets the user pick one or more files and hands each to the subclass's internalRun, for a
 * workbench window. The file comes from the first element of a tree viewer's selection when that
 * is a file; otherwise an SWT file dialog is shown. When several files are chosen, they are loaded
 * one after another. processFiles starts the first with this object as job listener, and done()
 * starts each next one after waiting for the marshaller's queue to drain. The files and offset
 * fields are the shared cursor for that chain. init must supply the window before any dialog is
 * opened.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.util.RecentFoldersPreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class AbstractFileAction extends Action implements IWorkbenchWindowActionDelegate, IJobChangeListener {

	/**
	 * Sleep time expressed in milliseconds
	 */
	public static final int SLEEP_TIME = Integer.getInteger("FILE_SLEEP_TIME", 1000); //$NON-NLS-1$
	/**
	 * Integer.getInteger reads these from system properties. With the defaults, done() polls at
	 * most 60 times 1000 ms, so it waits about 60 s plus a fixed 500 ms before starting the next
	 * file whether or not the queue has emptied.
	 */
	public static final int MAX_SLEEPS = Integer.getInteger("MAX_SLEEPS", 60); //$NON-NLS-1$
	
	protected static final String PROBLEM = Messages.getString("CompareFileAction.problem"); //$NON-NLS-1$
	/**
	 * Any os.name containing this substring takes the Windows path in processDialog; every other
	 * OS takes the listing branch.
	 */
	private static final String WINDOWS_CHARACTERISTIC_STRING="indows";  //$NON-NLS-1$
	private static final String OS_NAME = "os.name";  //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(AbstractFileAction.class);

	protected IWorkbenchWindow window;

	/**
	 * Folder the dialog opens in; when set, it overrides any folder taken from the viewer
	 * selection.
	 */
	private String initialFile = null;

	private TreeViewer viewer = null;

	protected static final RecentFoldersPreferencesHelper helper = new RecentFoldersPreferencesHelper();

	/**
	 * Cursor shared by processFiles and done(): offset is always the index of the next file to
	 * start, so offset - 1 is the file whose job just ended.
	 */
	private List<File> files;
	private int offset;

	protected AbstractFileAction() {
		super();
	}

	protected AbstractFileAction(String initalFile) {
		this();

		this.initialFile  = initalFile;
	}

	protected AbstractFileAction(TreeViewer viewer) {
		this();

		this.viewer  = viewer;
	}

	/**
	 * Ask the user which file they wish to work with
	 */
	protected File queryFile() {

		FilesData fd = initializeFileData();

		// A selected plain file skips the dialog entirely; a selected directory only seeds the
		// dialog's start folder.
		if(fd.file == null) {
			FileDialog dialog = processDialog(fd.filterPath);

			String path = dialog.open();
			if(path != null && path.length() > 0) {
				fd.file = new File(path);
			}
		}

		// Returns null both on cancel or an empty path and when the chosen path does not exist.
		if(fd.file != null && fd.file.exists()) {
			return fd.file;
		} else {
			return null;
		}
	}

	private FilesData initializeFileData() {
		FilesData fd = new FilesData();
		// Only the first selected element counts, and only as a File or a String path. A directory
		// gets a trailing separator, e.g. "/tmp/logs" becomes "/tmp/logs/". Anything else leaves
		// both fields null.
		if(viewer != null) {
			File selectedFile = null;
			ISelection sel = viewer.getSelection();
			if (sel instanceof IStructuredSelection) {
				IStructuredSelection iss = (IStructuredSelection)sel;
				Object element = iss.getFirstElement();
				if(element instanceof File) {
					selectedFile = (File) element;
				} else if(element instanceof String) {
					selectedFile = new File((String) element);
				}

				if(selectedFile != null) {
					if(selectedFile.isDirectory()) {
						fd.filterPath = selectedFile + File.separator;
					} else {
						fd.file = selectedFile;
					}
				}
			}
		}
		return fd;
	}

	/**
	 * At most one of file and filterPath is set by initializeFileData; both stay null when there
	 * is no viewer or no usable selection.
	 */
	class FilesData {
		File file;
		String filterPath;
	}

	/**
	 * Ask the user which file(s) they wish to work with
	 */
	protected List<File> queryFiles() {

		FilesData fd = initializeFileData();

		if(fd.file == null) {
			FileDialog dialog = processDialog(fd.filterPath);

			String result = dialog.open();
			if(result != null) {
				List<File> files = new ArrayList<File>();
				// getFileNames returns bare names relative to getFilterPath, so each is joined
				// with it; entries that no longer exist are dropped.
				for(String fileName: dialog.getFileNames()) {
					if(fileName != null && fileName.length() > 0) {
						File f = new File(dialog.getFilterPath(), fileName);
						if(f.exists()) {
							files.add(f);
						}
					}
				}

				// Null rather than an empty list when nothing usable remains.
				if(files.size() > 0) {
					return files;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			if(fd.file != null && fd.file.exists()) {
				List<File> files = new ArrayList<File>();
				files.add(fd.file);
				return files; 
			} else {
				return null;
			}
		}
	}

	private FileDialog processDialog(String filterPath) {
		final FileDialog dialog = new FileDialog(this.window.getShell(), getDialogStyle());
		if(this.initialFile != null) {
			// True for any OS whose name lacks the substring, not only Linux.
			boolean isLinux = System.getProperty(OS_NAME).indexOf(WINDOWS_CHARACTERISTIC_STRING)==-1;
			filterPath = this.initialFile + File.separator;

			if (isLinux){
				// listFiles returns null when the path is not a readable directory. Otherwise the
				// loop stops at the first non-hidden entry in listing order: a directory becomes
				// the start folder, and a file is preselected by name.
				File[] files = new File (this.initialFile ).listFiles();
				/*
				 * If hidden file, don't highlight. Loop through until we find a valid file.
				 * Currently opens to either a folder, or the first valid file
				 */
				if (files != null) {
					for(File f:files){
						if(!f.isHidden()){
							if (f.isDirectory()== true)
								filterPath = f.getAbsolutePath();
							else
								dialog.setFileName(f.getName());
							break;
						}
					}
				}
			}
		}
		// A null filterPath leaves the dialog's own default folder.
		if(filterPath != null) {
			dialog.setFilterPath(filterPath);
		}
		dialog.setText(getDialogName());
		return dialog;
	}

	/**
	 * changeListener is null for a single run(File) call and this object for batches, so that
	 * done() fires when each job ends.
	 */
	abstract protected void internalRun(File file, IJobChangeListener changeListener);

	/**
	 * Entry point that needs no dialog and no confirmation; a nonexistent file is ignored. A
	 * failure to resolve the canonical path is only logged, and the file is still loaded.
	 */
	public void run(File file) {
		if(file.exists()) {
			try {
				String parent = file.getCanonicalFile().getParent();
				helper.addFolder(parent);
			} catch (IOException ioe) {
				TRACE.warning(ioe.toString());
			}

			internalRun(file, null);
		}
	}

	@Override
	public void run() {

		// If the user declines, nothing changes; otherwise the current marshaller is destroyed
		// before new files are loaded.
		boolean proceed = new DestroyMarshallerConfirmer(Messages.getString("AbstractFileAction.file")).confirmCloseExistingConnection(); //$NON-NLS-1$

		if (!proceed) {
			return;
		}
		MarshallerImpl.destroyMarshaller();

		processFiles();

	}

	protected void processFiles() {
		files = queryFiles();

		if(files != null && files.size() > 0) {
			try {
				// Only the first file's folder is passed to the recent-folders helper.
				String parent = files.get(0).getCanonicalFile().getParent();
				helper.addFolder(parent);
			} catch (IOException ioe) {
			}

			TRACE.info("Appending " + files.size() + " files:"); //$NON-NLS-1$ //$NON-NLS-2$
			for(File file:files) {
				TRACE.info("File: " + file.getAbsolutePath()); //$NON-NLS-1$
			}
			// Resets the cursor for a new batch; after the post-increment, offset is 1 while the
			// first file's job runs.
			offset = 0;
			TRACE.info("Appending " + files.get(offset).getAbsolutePath() + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
			internalRun(files.get(offset++), this);
		} else {
			return;
		}
	}

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void dispose() {
		window = null;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {}

	protected abstract String getDialogName();

	protected int getDialogStyle() {
		return SWT.OPEN | SWT.MULTI;
	}

	@Override
	public void aboutToRun(IJobChangeEvent event) {
		// do nothing
	}

	@Override
	public void awake(IJobChangeEvent event) {
		// do nothing
	}

	@Override
	public void done(IJobChangeEvent event) {
		// Example with three files: processFiles starts index 0 and offset becomes 1. Each done()
		// then starts index 1, then index 2, leaving offset at 3. The third done() only logs,
		// because offset equals files.size() and the chain stops.
		TRACE.info("Finished " + files.get(offset - 1).getAbsolutePath()); //$NON-NLS-1$
		if(offset < files.size()) {
			TRACE.info("Appending " + files.get(offset).getAbsolutePath() + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			int sleep = 0;
			while(MarshallerImpl.getMarshaller().isQueueEmpty() == false && sleep < MAX_SLEEPS) {
				try {
					Thread.sleep(SLEEP_TIME);
					sleep++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A non-zero count means the queue was still busy at least once; the value is the
			// number of polls.
			if(sleep > 0) {
				TRACE.info("Broke work queue empty check with " + sleep); //$NON-NLS-1$
			}
			internalRun(files.get(offset++), this);
		}
	}

	@Override
	public void running(IJobChangeEvent event) {
		// do nothing
	}

	@Override
	public void scheduled(IJobChangeEvent event) {
		// do nothing
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
		// do nothing
	}

}
