/*
 * Shows a wrapping tooltip shell when the mouse hovers, and dismisses it on any key press, mouse
 * move, click or dispose event. Subclasses supply the parent shell, the text for a point and the
 * screen position where the tip is anchored. The shell and its label are created together and
 * discarded together.
 */
package com.ibm.java.diagnostics.healthcenter.gui.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class HoverListener implements Listener {

	protected Shell tooltip = null;
	protected Label label = null;

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.KeyDown:
		case SWT.MouseDown:
		case SWT.MouseUp:
		case SWT.MouseMove:
		case SWT.Dispose:
			destroyTooltip();
			break;
		case SWT.MouseHover:
			displayTooltip(event);
			break;
		}
	}

	private void destroyTooltip() {
		//  Discard the current tip
		if (tooltip != null) {
			label.dispose();
			tooltip.dispose();
			tooltip = null;
			label = null;
		}
	}

	private void displayTooltip(Event event) {

		Point eventLocation = new Point(event.x, event.y);
		String description = getDescription(eventLocation);

		// A null or empty description shows nothing and leaves any existing tip in place.
		if ((description != null) && (description.length() > 0)) {
			// The old tip is disposed before new shells replace the fields, so repeated hovers
			// don't leave shells behind.
			if ((tooltip != null) && !tooltip.isDisposed()) {
				label.dispose();
				tooltip.dispose();
			}
			constructTooltip(description);

			// Size the shell and then move it
			int tooltipWidth = getShell().getSize().x / 3;
			// The width is a third of the parent shell's width, and the height follows the wrapped
			// text; a 900-pixel shell gives a 300-pixel-wide tip.
			Point size = tooltip.computeSize(tooltipWidth, SWT.DEFAULT);
			Point relativePosition = getRelativePosition(eventLocation);
			int x = relativePosition.x;
			int y = relativePosition.y + 20;

			// Make sure the tip is not rendered off the screen horizontally
			int displayleft = tooltip.getDisplay().getBounds().x;
			int displayright = tooltip.getDisplay().getBounds().width + displayleft;
			// Clamp x to the display. On a display spanning 0 to 1920 with a 300-wide tip, an x of
			// 1800 becomes 1620; the right clamp runs last, so it wins when the tip is wider than
			// the display.
			x = Math.max(x, displayleft);
			x = Math.min(x, displayright - size.x);

			tooltip.setBounds(x, y, size.x, size.y);
			tooltip.setVisible(true);
		}
	}

	protected abstract Point getRelativePosition(Point relative);

	private void constructTooltip(String description) {
		Shell shell = getShell();
		// ON_TOP and NO_FOCUS keep the tip above its parent without taking keyboard focus.
		tooltip = new Shell(shell, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
		Display display = shell.getDisplay();
		tooltip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		FillLayout layout = new FillLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 2;
		tooltip.setLayout(layout);
		label = new Label(tooltip, SWT.WRAP);
		label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		label.setText(description);
	}

	protected abstract String getDescription(Point location);

	protected abstract Shell getShell();

}
