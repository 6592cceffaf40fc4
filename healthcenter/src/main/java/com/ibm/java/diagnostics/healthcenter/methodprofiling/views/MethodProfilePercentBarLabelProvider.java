/*
 * Owner-draws a coloured horizontal bar in a table cell. The bar's length is a row's percentage
 * relative to a normalising percentage from the same row, and its colour is picked from that
 * percentage by the RAG colour mapper. measure sizes each cell to its column width, paint reads
 * the two Double columns and draws the bar, and the tooltip shows a formatted percentage.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.healthcenter.colours.RAGColourMapper;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

public class MethodProfilePercentBarLabelProvider extends
		OwnerDrawLabelProvider {

	/**
	 * Dividing by highestPercent times 1.1 keeps the bar of a row whose percent equals its
	 * normaliser at about 91% (1/1.1) of the available width.
	 */
	private static final double COLOUR_BAR_PADDING = 1.1;

	/**
	 * The default threshold passed to the colour mapper; the three-argument constructor overrides
	 * it.
	 */
	private int percentageThreshold = 25;

	private RAGColourMapper colours;
	
	private int percentColumn = -1;
	
	private int percentNormalisationColumn = -1;

	public MethodProfilePercentBarLabelProvider(int percentColumnIndex,
			int percentNormalisationColumnIndex) {
		this.percentColumn = percentColumnIndex;
		this.percentNormalisationColumn = percentNormalisationColumnIndex;
	}
	
	public MethodProfilePercentBarLabelProvider(int percentColumnIndex,
			int percentNormalisationColumnIndex, int threshold) {
		this.percentColumn = percentColumnIndex;
		this.percentNormalisationColumn = percentNormalisationColumnIndex;
		this.percentageThreshold = threshold;
	}

	@Override
	protected void measure(Event event, Object element) {
		Rectangle rect = event.getBounds();
		TableItem item = (TableItem) event.item;

		int x = rect.x;
		int y = rect.y;
		int width = item.getBounds(event.index).width;
		int height = rect.height;
		event.setBounds(new Rectangle(x, y, width, height));
	}

	@Override
	protected void paint(Event event, Object element) {
		TableDataRow methodData = (TableDataRow) element;
		Object[] rowData = methodData.getRowData();

		// Both configured columns must hold Double values, because the casts unbox them.
		double percent = (Double) rowData[percentColumn];
		double highestPercent = (Double) rowData[percentNormalisationColumn];

		GC gc = event.gc;

		// The mapper is created lazily on first paint because it needs the graphics device. It is
		// then reused for every later cell.
		if (colours == null){
			colours = new RAGColourMapper(percentageThreshold, gc.getDevice());
		}
		Color colour = colours.get(percent);

		gc.setForeground(colour);
		gc.setBackground(colour);

		TableItem item = (TableItem) event.item;

		Rectangle box = item.getBounds(event.index);

		// Some of the following set-up requires default values to be store so
		// that they can be restored at the end
		int fillRule = gc.getFillRule();
		int originalLineWidth = gc.getLineWidth();

		// The bar starts one twentieth of the cell width in. It is drawn as a line as thick as
		// half the cell height, at half the event height below the cell top.
		int offset = box.width / 20;

		// Bar Colours...
		int x = box.x + offset;
		int y = box.y + event.height / 2;

		// For example, a 200-pixel cell gives offset 10; with percent 30 and highest 60, the width
		// is 190 * 30 / 66 ≈ 86 pixels after truncation.
		int width = (int) ((box.width - offset)
				* percent / (highestPercent * COLOUR_BAR_PADDING));

		int height = box.height / 2;

		gc.setLineWidth(height);
		gc.drawLine(x, y, x + width, y);

		// Restore settings ...
		gc.setFillRule(fillRule);
		gc.setLineWidth(originalLineWidth);
	}

	public String getToolTipText(Object element) {
		TableDataRow methodData = (TableDataRow) element;
		Object[] rowData = methodData.getRowData();
		// The tooltip reads column 3, not the configured percent column.
		double percent = (Double) rowData[3];
		return NumberFormatter.prettyString(percent);
	}
}
