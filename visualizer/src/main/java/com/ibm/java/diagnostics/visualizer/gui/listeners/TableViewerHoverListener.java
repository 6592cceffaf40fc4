package com.ibm.java.diagnostics.visualizer.gui.listeners;

import com.ibm.java.diagnostics.visualizer.impl.templates.Template;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Tooltips over the rows of a table viewer: a template row shows the template's description. The
 * caller adds this listener to the table for the events it wants.
 */
public class TableViewerHoverListener extends HoverListener {

	private final TableViewer viewer;

	public TableViewerHoverListener(TableViewer viewer) {
		this.viewer = viewer;
	}

	protected String getDescription(Point location) {
		TableItem item = viewer.getTable().getItem(location);
		// Rows holding any other data, and points below the last row, give no tooltip.
		if (item != null && item.getData() instanceof Template) {
			return ((Template) item.getData()).getDisplayDescription();
		}
		return null;
	}

	protected Point getRelativePosition(Point location) {
		TableItem item = viewer.getTable().getItem(location);
		// The tooltip hangs from the top-left of the row under the point, or from the point itself
		// when there is no row. Either way it is converted from table to display coordinates.
		Rectangle bounds = item != null ? item.getBounds() : new Rectangle(location.x, location.y, 0, 0);
		return viewer.getTable().toDisplay(bounds.x, bounds.y);
	}

	protected Shell getShell() {
		return viewer.getControl().getShell();
	}
}
