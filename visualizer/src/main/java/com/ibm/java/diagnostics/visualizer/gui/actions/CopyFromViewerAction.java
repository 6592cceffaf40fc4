/*
 * Copies the active editor tab's content to the clipboard when that tab is a Viewer; for any other
 * tab the action does nothing.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.viewers.Viewer;

import org.eclipse.jface.action.Action;

public class CopyFromViewerAction extends Action{

	protected GCAndMemoryVisualizerTabbedEditor editor;

	public CopyFromViewerAction(GCAndMemoryVisualizerTabbedEditor editor) {
		super();
		this.editor = editor;
	}

	@Override
	public void run() {
		if (editor.getActiveTab() instanceof Viewer){
			Viewer viewer = (Viewer) editor.getActiveTab();
			viewer.copyToClipboard();
		}
	}

}
