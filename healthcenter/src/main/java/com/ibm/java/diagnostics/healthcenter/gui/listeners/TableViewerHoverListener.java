/*
 * Adapts the generic tooltip listener to a table viewer. The parent shell comes from the viewer's
 * control, and the tip is anchored at the screen position of the top-left corner of the row under
 * the given point.
 */
package com.ibm.java.diagnostics.healthcenter.gui.listeners;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Allows tooltips to be produced over table items
 */
public class TableViewerHoverListener extends HoverListener {
	
	private TableViewer viewer;
	
	public TableViewerHoverListener(TableViewer viewer) {
		this.viewer = viewer;
	}

	protected Shell getShell() {
		return viewer.getControl().getShell();
	}

	protected String getDescription(Point location) {
		Table table = viewer.getTable();
		// Table.getItem(Point) returns the row under the point, or null when the point is over no
		// row.
		TableItem item = table.getItem(location);
		String description = null;

		if (item != null) {
			item.getData();
		}
		return description;
	}

	protected Point getRelativePosition(Point relative) {
		Table table = viewer.getTable();
		TableItem item = table.getItem(relative);
		Rectangle rect = item.getBounds();
		Point relativePosition = table.toDisplay(rect.x, rect.y);
		return relativePosition;
	}


}
