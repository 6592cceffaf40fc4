/*
 * Eclipse view that, for each editor it is asked about, builds a DataSelectorViewInstance on the
 * view's parent composite; the base DataSetView decides when that happens.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.selector;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetView;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;

public class DataSelectorView extends DataSetView {

	public static final String ID = "com.ibm.java.diagnostics.visualizer.gui.views.DataSelectorView";

	@Override
	protected DataSetViewInstance constructInstance(GCAndMemoryVisualizerTabbedEditor editor) {
		DataSelectorViewInstance dsvi = new DataSelectorViewInstance(parent, editor);

		return dsvi;
	}

}
