package com.ibm.java.diagnostics.visualizer.gui.views.legend;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetView;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;

/**
 * Legend view whose per-editor panel is a LegendViewInstance; editor tracking and panel switching
 * come from DataSetView.
 */
public class LegendView extends DataSetView {
	public static final String ID = "com.ibm.java.diagnostics.visualizer.gui.views.LegendView"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.gui.views.DataSetView#constructInstance(com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor)
	 */
	protected DataSetViewInstance constructInstance(GCAndMemoryVisualizerTabbedEditor ed) {
		// parent is set by createPartControl, so this only works after that method has run.
		DataSetViewInstance view = new LegendViewInstance(parent, ed);
		return view;
	}
}
