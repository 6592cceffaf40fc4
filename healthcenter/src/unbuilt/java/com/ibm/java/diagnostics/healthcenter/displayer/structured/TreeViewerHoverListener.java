/*
 * Gives the HoverListener base the hover text and position for a tree viewer. For a point it finds
 * the tree item there and describes it by the ID of its Data element. A point over no item, or an
 * item whose element is not Data, gives null. getRelativePosition turns the hovered item's
 * top-left corner into display coordinates.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.HoverListener;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeViewerHoverListener extends HoverListener {

    private TreeViewer viewer;

    public TreeViewerHoverListener(TreeViewer viewer) {
        this.viewer = viewer;
    }

    protected Shell getShell() {
        return viewer.getControl().getShell();
    }

    protected String getDescription(Point eventLocation) {

        Tree tree = viewer.getTree();
        // getItem takes a point in tree coordinates and returns null where there is no item.
        TreeItem item = tree.getItem(eventLocation);
        String description = null;
        if (item != null) {
            Object data = item.getData();
            description = getDescription(data);
        }
        return description;
    }

    protected String getDescription(Object data) {
        String description = null;
        if (data instanceof Data) {
            Data template = (Data) data;
            description = template.getID();
        }
        return description;
    }

    protected Point getRelativePosition(Point relativeLocation) {
        Tree tree = viewer.getTree();
        TreeItem item = tree.getItem(relativeLocation);

        Rectangle rect = item.getBounds();
        // Converts the item's corner from tree-relative to screen coordinates, so the position
        // does not depend on where the tree sits in its shell.
        Point relativePosition = tree.toDisplay(rect.x, rect.y);
        return relativePosition;
    }
}
