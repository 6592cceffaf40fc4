/*
 * A view whose content is supplied per editor: the DataSetView base calls constructInstance for a
 * tabbed editor, and this class returns a ZoomViewInstance for it.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.zoom;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetView;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;

public class ZoomView extends DataSetView {
    public final static String ID = "com.ibm.java.diagnostics.visualizer.gui.views.ZoomView"; //$NON-NLS-1$
    
    public ZoomView() {
        super();
    }    
    @Override
    protected DataSetViewInstance constructInstance(GCAndMemoryVisualizerTabbedEditor ed) {
        // parent is inherited from DataSetView and is passed on together with the editor.
        return new ZoomViewInstance( parent, ed );        
    }

}
