/*
 * Feeds a hoverable displayer's descriptions into the shared hover tooltip logic: the constructor
 * hooks this listener to the canvas for hover, which shows a tooltip, and for key, mouse and
 * dispose events, which hide it.
 */
package com.ibm.java.diagnostics.visualizer.gui.listeners;

import com.ibm.java.diagnostics.visualizer.display.HoverableDisplayer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * Tooltips over a displayer's canvas, with the text the displayer gives for the pointer position.
 */
public class DisplayerHoverListener extends HoverListener {

	private final Canvas canvas;
	private final HoverableDisplayer displayer;

	public DisplayerHoverListener(Canvas canvas, HoverableDisplayer displayer) {
		this.canvas = canvas;
		this.displayer = displayer;
		canvas.addListener(SWT.Dispose, this);
		canvas.addListener(SWT.KeyDown, this);
		canvas.addListener(SWT.MouseMove, this);
		canvas.addListener(SWT.MouseHover, this);
		canvas.addListener(SWT.MouseDown, this);
		canvas.addListener(SWT.MouseUp, this);
	}

	protected String getDescription(Point location) {
		return displayer.getDescription(location);
	}

	protected Point getRelativePosition(Point location) {
		// Converts the pointer position from canvas to screen coordinates, so the tooltip hangs
		// from the pointer.
		return canvas.toDisplay(location.x, location.y);
	}

	protected Shell getShell() {
		return canvas.getShell();
	}
}
