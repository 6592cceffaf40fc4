/*
 * Adds keyboard scrolling to a ScrolledComposite and lets tab move focus out of it; the
 * constructor registers the composite as its own key and traverse listener. Arrow and page keys
 * move the matching scroll bar's selection by one page increment, then move the content control to
 * the negative of the resulting selection so the visible region follows the bar.
 */
package com.ibm.java.diagnostics.visualizer.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

public class AccessibleScrolledComposite extends ScrolledComposite
		implements KeyListener, TraverseListener {

	public AccessibleScrolledComposite(Composite parent, int style) {
		super(parent, style);
		addKeyListener(this); // arrow and page keys
		addTraverseListener(this); // tab key
	}

	@Override
	public void keyPressed(KeyEvent e) {
		ScrollBar hb = getHorizontalBar();
		ScrollBar vb = getVerticalBar();

		// Arrow keys and Page keys both use the page increment, so Up and Page Up move the same
		// distance; a key is ignored when the relevant bar is absent.
		if (e.keyCode == SWT.ARROW_UP) {
			if (vb == null) {
				return;
			}
			scrollDownUp(-vb.getPageIncrement());
		} else if (e.keyCode == SWT.ARROW_DOWN) {
			if (vb == null) {
				return;
			}
			scrollDownUp(vb.getPageIncrement());
		} else if (e.keyCode == SWT.ARROW_LEFT) {
			if (hb == null) {
				return;
			}
			scrollLeftRight(-hb.getPageIncrement());
		} else if (e.keyCode == SWT.ARROW_RIGHT) {
			if (hb == null) {
				return;
			}
			scrollLeftRight(hb.getPageIncrement());
		} else if (e.keyCode == SWT.PAGE_DOWN) {
			if (vb == null) {
				return;
			}
			scrollDownUp(vb.getPageIncrement());
		} else if (e.keyCode == SWT.PAGE_UP) {
			if (vb == null) {
				return;
			}
			scrollDownUp(-vb.getPageIncrement());
		} else {
			return;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	private void scrollLeftRight(int increment) {
		Control content = getContent();
		if (content != null) {
			ScrollBar hb = getHorizontalBar();
			// SWT keeps the selection within the bar's range, so it is read back: selection 90
			// plus increment 50 with a ceiling of 100 gives 100, placing the content at x = -100.
			hb.setSelection(hb.getSelection() + increment);
			int hbSelection = hb.getSelection();
			Point location = content.getLocation();
			// Only x changes; the vertical offset is kept.
			content.setLocation(-hbSelection, location.y);
		}
	}

	/**
	 * Scrolls the composite either down or up based on whether the key press
	 * was up or down
	 *
	 * @param increment
	 *            pixels to move in downish direction
	 */
	private void scrollDownUp(int increment) {
		Control content = getContent();
		if (content != null) {
			ScrollBar vb = getVerticalBar();
			vb.setSelection(vb.getSelection() + increment);
			int vbSelection = vb.getSelection();
			Point location = content.getLocation();
			// Only y changes; the horizontal offset is kept.
			content.setLocation(location.x, -vbSelection);
		}
	}

	@Override
	public void keyTraversed(final TraverseEvent e) {
		// Setting doit lets Tab and Shift+Tab move focus to the next or previous control; other
		// traversal kinds are left unchanged.
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			e.doit = true;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			e.doit = true;
		}
	}
}
