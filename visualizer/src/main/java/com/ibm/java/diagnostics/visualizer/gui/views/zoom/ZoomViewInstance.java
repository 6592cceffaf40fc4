/*
 * Mirrors one editor's zoom in a small view. It registers as a zoom listener on the output
 * properties when built and removes itself on dispose. Each zoom change rebuilds the percentage
 * label and repaints the canvas, which scales the 0 to 1 zoom fractions to its own size.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.zoom;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;
import com.ibm.java.diagnostics.visualizer.properties.ZoomListener;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows, for one editor, which part of the whole plot the zoom covers: the full range as a frame
 * with the zoomed part filled in, and the zoom limits as percentages.
 */
public class ZoomViewInstance extends DataSetViewInstance implements ZoomListener {

	/**
	 * Message pattern that takes x start, x end, y start and y end as its four arguments, in that
	 * order.
	 */
	private static final String ZOOM = Messages.getString("ZoomViewInstance.zoom"); //$NON-NLS-1$

	private final Composite content;
	private final Canvas canvas;
	private final Label label;

	public ZoomViewInstance(Composite parent, GCAndMemoryVisualizerTabbedEditor ed) {
		super(parent, ed);
		content = new Composite(this, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		setContent(content);

		label = new Label(content, SWT.NONE);
		label.setLayoutData(createStandardGridData());

		canvas = new Canvas(content, SWT.DOUBLE_BUFFERED);
		GridData canvasData = new GridData(SWT.FILL, SWT.FILL, true, true);
		canvasData.heightHint = 80;
		canvasData.widthHint = 120;
		canvas.setLayoutData(canvasData);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});

		outputProperties.addZoomListener(this);
		refresh();
	}

	private void paint(GC gc) {
		Rectangle area = canvas.getClientArea();
		// One pixel less than the client area, so that drawRectangle at width and height keeps the
		// frame's right and bottom edges inside the canvas.
		int width = area.width - 1;
		int height = area.height - 1;
		if (width <= 0 || height <= 0) {
			return;
		}
		// y fractions count from the bottom of the plot
		int x = (int) Math.round(outputProperties.getXZoomStart() * width);
		int x2 = (int) Math.round(outputProperties.getXZoomEnd() * width);
		// Screen y grows downward, so the top edge comes from the zoom end: with height 80, a y
		// zoom of 0.25 to 0.75 fills rows 20 to 60.
		int y = (int) Math.round((1 - outputProperties.getYZoomEnd()) * height);
		int y2 = (int) Math.round((1 - outputProperties.getYZoomStart()) * height);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		// Fills at least one pixel each way, so a very narrow zoom stays visible.
		gc.fillRectangle(x, y, Math.max(x2 - x, 1), Math.max(y2 - y, 1));
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.drawRectangle(0, 0, width, height);
	}

	public void refresh() {
		if (label == null || label.isDisposed()) {
			return;
		}
		label.setText(MessageFormat.format(ZOOM, percent(outputProperties.getXZoomStart()),
				percent(outputProperties.getXZoomEnd()), percent(outputProperties.getYZoomStart()),
				percent(outputProperties.getYZoomEnd())));
		canvas.redraw();
		content.layout();
		setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private static Long percent(double fraction) {
		// Rounds to whole percent: 0.125 gives 13 because Math.round rounds half up, and 0.999
		// gives 100.
		return Long.valueOf(Math.round(fraction * 100));
	}

	public void zoomChanged() {
		if (!isDisposed()) {
			refresh();
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Unregisters before the base class handles the dispose, so the output properties stop
		// calling zoomChanged on this view.
		outputProperties.removeZoomListener(this);
		super.widgetDisposed(e);
	}
}
