package com.ibm.java.diagnostics.visualizer.gui.sources;

import com.ibm.java.diagnostics.visualizer.gui.editors.text.SimpleDocumentProvider;

import org.eclipse.ui.IPathEditorInput;

/**
 * Overrides getModificationStamp to take the path from the element if
 * possible and use the file's last-modified time.
 */
public class FileDocumentProvider extends SimpleDocumentProvider {

	/**
	 * Uses the file's last-modified time so changes made outside the editor are detected; this
	 * returns 0 if the file is missing.
	 */
	@Override
	public long getModificationStamp(Object element) {
		if (element instanceof IPathEditorInput) {
			IPathEditorInput input = (IPathEditorInput) element;
			return input.getPath().toFile().lastModified();
		}
		return super.getModificationStamp(element);
	}

}
