/*
 * Runs the inherited file pick without the confirmation step or the marshaller destruction. It
 * records the file's folder and then calls internalRun, passing null when nothing was chosen.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import java.io.File;
import java.io.IOException;

public class AppendFileAction extends OpenFileAction {

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.actions.AbstractFileAction#run()
	 */
	@Override
	public void run() {
		File file = queryFile();
		if (file != null && file.exists()) {
			try {
				File canonicalFile = file.getCanonicalFile();
				String path = canonicalFile.getParent();
				helper.addFolder(path);
			} catch (IOException e) {
				;
			}
		}
		internalRun(file);
	}

}
