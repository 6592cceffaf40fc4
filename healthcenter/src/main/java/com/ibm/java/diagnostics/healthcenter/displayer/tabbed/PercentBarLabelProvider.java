package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.healthcenter.colours.RAGColourMapper;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

/*
 * (non-Javadoc)
 * @see OwnerDrawLabelProvider
 */
 public class PercentBarLabelProvider extends OwnerDrawLabelProvider {

	/**
	 * Padding factor for colour bar display fractional percentage.
	 */
	 private static final double COLOUR_BAR_PADDING = 1.1d;
	
	/**
	 * Default percentage threshold for green/orange.
	 */
	 private int percentageThreshold = 25;
	 /**
	  * The colour mapper is created lazily in paint(), because it needs the GC's device, and that
	  * is only available while drawing.
	  */
	 private RAGColourMapper colours;
	 private int percentColumn = -1;

	/**
	 * Creates a new instance for the given column.
	 * @param percentColumnIndex The column number that this provider will provide the percent bar.
	 */
	 public PercentBarLabelProvider(int percentColumnIndex) {
		this.percentColumn = percentColumnIndex;
	}

	/**
	 * Creates a new instance of the provider.
	 * @param percentColumnIndex The column number.
	 * @param percentageThreshold The amber threshold.
	 */
	 public PercentBarLabelProvider(int percentColumnIndex, int percentageThreshold) {
		this.percentColumn = percentColumnIndex;
		this.percentageThreshold = percentageThreshold;
	}

	 @Override
	 protected void measure(Event event, Object element) {
		Rectangle rect = event.getBounds();
		TableItem item = (TableItem) event.item;
		int x = rect.x;
		int y = rect.y;
		// The width comes from the cell, so the drawn bar never asks for more space than the
		// column already has.
		int width = item.getBounds(event.index).width;
		int height = rect.height;
		event.setBounds(new Rectangle(x, y, width, height));
	}

	 @Override
	 protected void paint(Event event, Object element) {
		TableDataRow methodData = (TableDataRow) element;
		Object[] rowData = methodData.getRowData();
		// The column at percentColumn must hold a Double. A null value or any other type throws
		// here.
		double percent = ((Double)rowData[percentColumn]).doubleValue();
		double highestPercent = 100D;

		GC gc = event.gc;
		//Create the colour mapper on first use
		if(this.colours == null){
			this.colours = new RAGColourMapper(percentageThreshold, gc.getDevice());
		}

		// get the information that defines the colour of the bar itself.
		Color colour = this.colours.get(percent);

		gc.setForeground(colour);
		gc.setBackground(colour);

		//Use the bounds of the item's cell being drawn
		TableItem item = (TableItem) event.item;
		Rectangle box = item.getBounds(event.index);

		int fillRule = gc.getFillRule();
		int origLineWidth = gc.getLineWidth();

		// The bar is inset by 1/20 of the cell width.
		int offset = box.width / 20;
		int x1 = box.x + offset;
		int y1 = box.y + (event.height / 2);
		// The bar length is scaled so that 100% fills only 1/1.1 of the remaining width. For
		// example, a box width of 200 gives an offset of 10; at 50% the length is (190*50)/110 =
		// 86 pixels.
		int x2 = (int) (((box.width - offset) * percent) / (highestPercent * COLOUR_BAR_PADDING));
		int lineHeight = box.height / 2;
		// The bar is drawn as one thick line whose width is half the cell height.
		gc.setLineWidth(lineHeight);
		gc.drawLine(x1, y1, x1 + x2, y1);
		gc.setFillRule(fillRule);
		// The GC is shared with other cell painting, so its fill rule and line width are put back.
		gc.setLineWidth(origLineWidth);
	}

	@Override
	public String getToolTipText(Object element) {
		TableDataRow methodData = (TableDataRow) element;
		Object[] rowData = methodData.getRowData();
		// This has the same Double requirement as paint().
		double percent = ((Double)rowData[percentColumn]).doubleValue();
		return NumberFormatter.prettyString(percent);
	}
}
