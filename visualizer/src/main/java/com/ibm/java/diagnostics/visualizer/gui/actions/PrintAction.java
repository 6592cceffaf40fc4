/*
 * Asks the viewer to print when run. The action starts disabled, so other code has to enable it
 * before it can be chosen.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.viewers.Viewer;

import org.eclipse.jface.action.Action;

public class PrintAction extends Action {
    Viewer viewer;

    public PrintAction(Viewer viewer) {
        this.viewer = viewer;
        setEnabled(false);
    }

    public void run() {
        viewer.print();
    }
}
