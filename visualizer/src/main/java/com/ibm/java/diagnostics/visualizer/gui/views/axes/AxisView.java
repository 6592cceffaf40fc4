/*
 * Axis view whose per-editor panel is a SimpleAxisViewInstance; all the editor tracking comes from
 * DataSetView.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.axes;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetView;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;

public class AxisView extends DataSetView {
	
	public static final String ID = "com.ibm.java.diagnostics.visualizer.gui.views.AxisView"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.gui.views.DataSetView#constructInstance(com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor)
	 */
	protected DataSetViewInstance constructInstance(GCAndMemoryVisualizerTabbedEditor ed) {
		// parent is the composite stored by createPartControl, so this only works after that
		// method has run.
		SimpleAxisViewInstance instance = new SimpleAxisViewInstance(parent, ed);
		return instance;
	}
}
