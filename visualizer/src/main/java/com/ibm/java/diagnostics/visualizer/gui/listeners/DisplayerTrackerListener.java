package com.ibm.java.diagnostics.visualizer.gui.listeners;

import com.ibm.java.diagnostics.visualizer.display.ZoomableDisplayer;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;

/**
 * Lets the user zoom a displayer by dragging a box over its canvas; a double click shows the whole
 * range again. The zoom is held in the output properties as fractions of the full range.
 */
public class DisplayerTrackerListener implements Listener {

	/** A box narrower or lower than this (pixels) is taken as a click, not a zoom. */
	private static final int MINIMUM_BOX = 3;

	private final Canvas canvas;
	private final ZoomableDisplayer displayer;
	private final OutputProperties properties;

	private Point start;

	public DisplayerTrackerListener(Canvas canvas, ZoomableDisplayer displayer, OutputProperties properties) {
		this.canvas = canvas;
		this.displayer = displayer;
		this.properties = properties;
		canvas.addListener(SWT.MouseDown, this);
		canvas.addListener(SWT.MouseUp, this);
		canvas.addListener(SWT.DragDetect, this);
		canvas.addListener(SWT.MouseDoubleClick, this);
	}

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseDown:
			start = event.button == 1 ? new Point(event.x, event.y) : null;
			break;
		case SWT.DragDetect:
			if (start != null) {
				trackBox();
			}
			break;
		case SWT.MouseUp:
			start = null;
			break;
		case SWT.MouseDoubleClick:
			setZoom(0d, 1d, 0d, 1d);
			break;
		}
	}

	private void trackBox() {
		Tracker tracker = new Tracker(canvas, SWT.RESIZE | SWT.DOWN | SWT.RIGHT);
		tracker.setRectangles(new Rectangle[] { new Rectangle(start.x, start.y, 1, 1) });
		start = null;
		try {
			if (tracker.open()) {
				Rectangle box = tracker.getRectangles()[0];
				if (box.width >= MINIMUM_BOX && box.height >= MINIMUM_BOX) {
					zoomTo(box);
				}
			}
		} finally {
			tracker.dispose();
		}
	}

	/**
	 * Turns a box in canvas pixels into zoom fractions of the full range.
	 */
	private void zoomTo(Rectangle box) {
		Point topLeft = new Point(box.x, box.y);
		Point bottomRight = new Point(box.x + box.width, box.y + box.height);
		double x1 = displayer.getXAsFraction(topLeft);
		double x2 = displayer.getXAsFraction(bottomRight);
		double y1 = displayer.getYAsFraction(topLeft);
		double y2 = displayer.getYAsFraction(bottomRight);
		double xStart = Math.max(0d, Math.min(x1, x2));
		double xEnd = Math.min(1d, Math.max(x1, x2));
		double yStart = Math.max(0d, Math.min(y1, y2));
		double yEnd = Math.min(1d, Math.max(y1, y2));
		// a box that covers no data (nothing plotted yet, or wholly outside the axes) zooms nowhere
		if (xEnd > xStart && yEnd > yStart) {
			setZoom(xStart, xEnd, yStart, yEnd);
		}
	}

	private void setZoom(double xStart, double xEnd, double yStart, double yEnd) {
		properties.disableNotifications();
		properties.setZoomLimits(xStart, xEnd, yStart, yEnd);
		properties.enableNotifications();
		canvas.redraw();
	}
}
