package com.ibm.java.diagnostics.healthcenter.gui.listeners;

import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.display.LocateableDisplayer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;

/**
 * Allows the user to select a zoom region for a Displayer
 */
public class DisplayerTrackerListener implements Listener {

	private Canvas canvas;
	private LocateableDisplayer displayer;
	private OutputProperties properties;
	private Tracker tracker;

	private Point start;
	
	// there is a different behaviour depending on whether a tracker box was actually dragged or the mouse was simply clicked
	private boolean dragged = false;
	
	private Cursor cursor;

	/**
	 * One Tracker is kept for the life of the canvas and released when the canvas is disposed.
	 */
	public DisplayerTrackerListener(Canvas canvas, LocateableDisplayer displayer, OutputProperties properties) {
		this.canvas = canvas;
		this.displayer = displayer;
		this.properties = properties;
		tracker = new Tracker(canvas, SWT.RESIZE);
		canvas.addListener(SWT.Dispose, this);
		canvas.addListener(SWT.DragDetect, this);
		canvas.addListener(SWT.MouseDown, this);
		canvas.addListener(SWT.MouseUp, this);
		canvas.addListener(SWT.MouseDoubleClick, this);
		canvas.addListener(SWT.KeyDown, this);
	}

	/**
	 * ESC closes the tracker, and when the press did not follow a drag it also resets the axes. A
	 * double click always resets them.
	 */
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.KeyDown:
			if(event.keyCode == SWT.ESC){
				tracker.close();
				// if the mouse was simply clicked without dragging, then reset the axes
				if(!dragged){
					displayer.resetAxes();
				}
			}
			break;
		case SWT.MouseDown:
			handleMouseDown(event);
			break;
		case SWT.DragDetect:
			handleMouseDrag(event);
			// fall through to finish the drag
		case SWT.MouseUp:
			handleMouseUp();
			break;
		case SWT.MouseDoubleClick:
			displayer.resetAxes();
			break;
		case SWT.Dispose:
			if (cursor != null) {
				cursor.dispose();
				cursor = null;
			}
			tracker.dispose();
			break;
		}
	}

	/**
	 * Each press creates a new crosshair cursor, which is disposed on mouse-up or when the canvas
	 * is disposed.
	 */
	private void handleMouseDown(Event event) {
		dragged = false;
		start = new Point(event.x, event.y);
		cursor = new Cursor(canvas.getDisplay(), SWT.CURSOR_CROSS);
		tracker.setCursor(cursor);
	}

	private void handleMouseDrag(Event event) {
		// if we are currently dragging
		if (start != null) {
			dragged = true;
			
			
			// Normalises the rectangle so that a drag up or to the left still gives a positive
			// size. For example, from (50,40) to (10,70) gives x=10, y=30, width=40, height=30.
			int x = Math.min(start.x, event.x);
			int y = Math.min(start.y, event.y);
			int width = Math.abs(start.x - event.x);
			int height = Math.abs(start.y - event.y);
			tracker.setRectangles(new Rectangle[] { new Rectangle(x, y, width, height) });

			// open the tracker only when the event carries no data
			if (event.data == null) {
				tracker.open();
			}
		}
	}

	private void handleMouseUp() {
		// if we dragged
		if (start != null && dragged) {
			Rectangle[] rects = tracker.getRectangles();
			for (int i = 0; i < rects.length; i++) {
				Rectangle rect = rects[i];
				int x1 = rect.x;
				int y1 = rect.y;
				int x2 = x1 + rect.width;
				int y2 = y1 + rect.height;
				Point minPixels = new Point(x1 , y1);
				Point maxPixels = new Point(x2 , y2);
				
				// If either setter fails, start is kept.
				properties.disableNotifications();
				// all or nothing change of minimum and maximum.  If either set fails, disregard both
				if( displayer.setMinimumX(minPixels) && displayer.setMaximumX(maxPixels)){
					properties.enableNotifications();
					properties.notifyListeners(true);
					start = null;
				} else {
					properties.enableNotifications();
				}
			}
		}
		tracker.close();
		dragged = false;
		if (cursor != null) {
			cursor.dispose();
		}
	}

}
