package com.ibm.java.diagnostics.visualizer.gui.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a small tooltip shell while the pointer rests over a control; any key, click, move, exit
 * or dispose removes it.
 */
public abstract class HoverListener implements Listener {

	private Shell tooltip;

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseHover:
			showTooltip(new Point(event.x, event.y));
			// leaving the control takes the tooltip away too
			event.widget.removeListener(SWT.MouseExit, this);
			event.widget.addListener(SWT.MouseExit, this);
			break;
		case SWT.MouseExit:
		case SWT.KeyDown:
		case SWT.MouseDown:
		case SWT.MouseUp:
		case SWT.MouseMove:
		case SWT.Dispose:
			hideTooltip();
			break;
		}
	}

	private void hideTooltip() {
		if (tooltip != null && !tooltip.isDisposed()) {
			tooltip.dispose();
		}
		// The field is cleared so the next show starts fresh. The isDisposed check covers a
		// tooltip already disposed, for example with its parent shell.
		tooltip = null;
	}

	private void showTooltip(Point location) {
		String description = getDescription(location);
		// With no text, nothing is shown and a tooltip already showing is left as it is.
		if (description == null || description.length() == 0) {
			return;
		}
		// Only one tooltip exists at a time.
		hideTooltip();
		Shell shell = getShell();
		Display display = shell.getDisplay();
		tooltip = new Shell(shell, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
		tooltip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		FillLayout layout = new FillLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 2;
		tooltip.setLayout(layout);
		Label label = new Label(tooltip, SWT.WRAP);
		label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		label.setText(description);

		// at most a third of the window wide, just below the pointer, kept on the display
		Point size = tooltip.computeSize(Math.max(shell.getSize().x / 3, 50), SWT.DEFAULT);
		Point position = getRelativePosition(location);
		int left = display.getBounds().x;
		int right = left + display.getBounds().width;
		// Example: display from 0 to 1920, tooltip 300 wide, pointer at 1800; x becomes 1620.
		int x = Math.max(left, Math.min(position.x, right - size.x));
		// Placed 20 pixels below the point so it does not sit under the pointer.
		tooltip.setBounds(x, position.y + 20, size.x, size.y);
		tooltip.setVisible(true);
	}

	/**
	 * @return the text for the tooltip at this point of the control, or null for none
	 */
	protected abstract String getDescription(Point location);

	/**
	 * @return the display position the tooltip hangs from for this point of the control
	 */
	protected abstract Point getRelativePosition(Point location);

	protected abstract Shell getShell();
}
