/*
 * Shows the tooltip text of the TreeObject under the mouse in a tree through the JFace ToolTip
 * hooks. The framework calls shouldCreateToolTip first, which looks up that text and caches it in
 * the text field. Only when the text is non-empty does createToolTipContentArea run and put the
 * cached text into a new label.
 */
package com.ibm.java.diagnostics.idde.views.tree;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

// Shows the tooltip text of the TreeObject under the mouse in a tree
public class TreeToolTip extends ToolTip {
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private CLabel label = null;
	private String text = null;

	public TreeToolTip(Control control) {
		super(control);
	}

	public TreeToolTip(Control control, int style, boolean manualActivation) {
		super(control, style, manualActivation);
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		label = new CLabel(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {

		text = getText(event);
		// getText gives the empty string for a non-tree widget, for a point with no item and for
		// an item whose data is not a TreeObject, so no tooltip opens in those cases.
		return !text.equals(EMPTY_STRING);
	}

	private String getText(Event event) {
		if (!(event.widget instanceof Tree)) {
			return EMPTY_STRING;
		}

		Tree tree = (Tree) event.widget;
		Point point = new Point(event.x, event.y);
		TreeItem item = tree.getItem(point);

		if ((item != null) && (item.getData() instanceof TreeObject)) {
			TreeObject obj = (TreeObject) item.getData();
			return obj.getTooltip();
		}

		return EMPTY_STRING;
	}

	/**
	 * Only has an effect once createToolTipContentArea has built a label; before that the call is
	 * ignored.
	 */
	public void setToolTipText(String text) {
		if(label != null)
			label.setText(text);
	}
}
