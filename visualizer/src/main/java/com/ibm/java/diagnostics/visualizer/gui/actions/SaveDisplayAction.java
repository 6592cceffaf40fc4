/*
 * Saves what a viewer shows. The viewer chooses whether it needs a directory or a file, the
 * matching SWT dialog asks the user for one, and the chosen path goes to the viewer's save method.
 * For a file, the viewer's extension filters are offered, and the first filter's extension is
 * added when the typed path has no dot.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.viewers.Viewer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SaveDisplayAction extends Action {
	private static final String SAVE = Messages.getString("SaveDisplayAction.save");
	protected Viewer viewer;

	public SaveDisplayAction(Viewer viewer) {
		this.viewer=viewer;
		setText(SAVE);
		setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT)
			);
	}

	public void run() {
		String selectedFile;
		
		if (viewer.saveAsDirectory()){
			DirectoryDialog directoryDialog = new DirectoryDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
			directoryDialog.setText(SAVE);
			selectedFile = directoryDialog.open();
		} else {
			FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
			fileDialog.setText(SAVE);
			String [] extensions = viewer.getFileSaveExtensions();
			if (extensions != null) {
				fileDialog.setFilterExtensions(extensions);
			}
			selectedFile = fileDialog.open();
			
			// Example: with filters {"*.png", "*.csv"} and the name "chart", the split gives ["*",
			// "png"], so the path becomes "chart.png". "chart.v2" already has a dot and is kept as
			// it is.
			if (selectedFile != null && selectedFile.length() > 0) {
				/* if an extension was not included add the first extension type */
				if (extensions != null && 
						extensions.length > 0 && 
						selectedFile.indexOf('.') < 0) {
					String suffix = extensions[0];
					String []parts = suffix.split("\\."); //$NON-NLS-1$
					if (parts.length > 1) {
						String extension = parts[1];
						selectedFile += "." + extension;
					}
				}
			}
		}
		
		// Both dialogs return null on cancel, and that null is still passed to save.
		viewer.save(selectedFile);
	}
}
