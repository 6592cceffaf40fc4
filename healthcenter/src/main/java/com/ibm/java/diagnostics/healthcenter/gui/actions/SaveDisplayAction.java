/*
 * Saves what a Viewer shows to a location the user picks. The choice is a directory when the
 * viewer saves as a directory, and otherwise a file filtered by the viewer's extensions. A file
 * name with no dot gets the first extension appended. The parent folder of the chosen path is
 * recorded through a recent-folders helper shared by all instances, and viewer.save then receives
 * the path.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.healthcenter.gui.util.RecentFoldersPreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.Viewer;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class SaveDisplayAction extends Action {

	private static final String SAVE = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("SaveDisplayAction.save"); //$NON-NLS-1$
	/**
	 * Static, so every SaveDisplayAction records into the same helper.
	 */
	protected static final RecentFoldersPreferencesHelper helper = new RecentFoldersPreferencesHelper();
	
	protected Viewer viewer;

	public SaveDisplayAction(Viewer viewer) {
		this.viewer = viewer;
		setText(SAVE);
	}
	
	@Override
	public void run() {
		String selectedFile;
		if (viewer.saveAsDirectory()) {
			final DirectoryDialog directoryDialog = new DirectoryDialog(PlatformUI.getWorkbench().getDisplay()
					.getActiveShell(), SWT.SAVE);
			directoryDialog.setText(SAVE);
			selectedFile = directoryDialog.open();
		} else {
			final FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					SWT.SAVE);
			fileDialog.setText(SAVE);
			String[] extensions = viewer.getFileSaveExtensions();
			if (extensions != null)
				fileDialog.setFilterExtensions(extensions);
			selectedFile = fileDialog.open();
			if (selectedFile != null && selectedFile.length() > 0 && extensions != null && extensions.length > 0) {
				// If file extension has not been set then set it now
				// either way break down the first file extension
				// of *.bmp to .bmp and use it
				if (selectedFile.indexOf('.') < 0) {
					// Example: with extensions {*.png, *.jpg} and the name chart, *.png splits on
					// the dot into * and png, giving chart.png. The dot test covers the whole
					// path, so a dot in a folder name also stops the suffix, and an extension
					// without a dot adds nothing.
					final String suffix = extensions[0];
					final String[] parts = suffix.split("\\."); //$NON-NLS-1$
					if (parts.length > 1) {
						final String extension = parts[1];
						selectedFile += "." + extension; //$NON-NLS-1$
					}
				}
			}
		}
		if(selectedFile != null && selectedFile.length() > 0) {
			File file = new File(selectedFile);
			// For a directory choice, the folder recorded is the chosen directory's parent, not
			// the directory itself.
			String parent = file.getAbsoluteFile().getParent();
			helper.addFolder(parent);			
		}
		// save is called even when the dialog was cancelled, and it then receives null.
		viewer.save(selectedFile);		
	}
}
