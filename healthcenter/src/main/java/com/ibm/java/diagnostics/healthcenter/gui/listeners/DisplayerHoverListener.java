/*
 * Adapts the generic tooltip listener to a canvas. The description for a point comes from the
 * displayer, and the tip is anchored at the hovered point converted to screen coordinates.
 */
package com.ibm.java.diagnostics.healthcenter.gui.listeners;

import com.ibm.java.diagnostics.common.extensions.display.HoverableDisplayer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * Enables tooltips to be produced over a displayer
 */
public class DisplayerHoverListener extends HoverListener {

	private Canvas canvas;
	private HoverableDisplayer displayer;

	public DisplayerHoverListener(Canvas canvas, HoverableDisplayer displayer) {
		this.canvas = canvas;
		this.displayer = displayer;
		// These are the six event types the base handler reacts to: hover shows the tip, and the
		// other five dismiss it.
		canvas.addListener(SWT.Dispose, this);
		canvas.addListener(SWT.KeyDown, this);
		canvas.addListener(SWT.MouseMove, this);
		canvas.addListener(SWT.MouseHover, this);		
		canvas.addListener(SWT.MouseDown, this);
		canvas.addListener(SWT.MouseUp, this);
	}

	protected Shell getShell() {
		return canvas.getShell();
	}

	protected String getDescription(Point location) {
		return displayer.getDescription(location);
	}
	
	protected Point getRelativePosition(Point relative) {
		return canvas.toDisplay(relative.x, relative.y);
	}

}
