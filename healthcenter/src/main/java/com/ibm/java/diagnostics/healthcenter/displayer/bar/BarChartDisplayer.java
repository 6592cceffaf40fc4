package com.ibm.java.diagnostics.healthcenter.displayer.bar;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MinimalDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.display.AxisSelection;
import com.ibm.java.diagnostics.common.extensions.display.DataSelection;
import com.ibm.java.diagnostics.common.extensions.display.HoverableDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.LocateableDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.PointConverter;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.SWTPlotDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.YBarChartPositionConverter;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Generic bar chart. For each {@link TwoDimensionalData} we plot determine a y value using the {@link #getValue} method.
 * This method should be overridden by subclasses, where necessary.
 * 
 */

public class BarChartDisplayer extends SWTPlotDataDisplayer implements Listener, HoverableDisplayer, MouseListener,
		MouseMoveListener, LocateableDisplayer {
	private static final Logger TRACE = LogFactory.getTrace(BarChartDisplayer.class);
	private static final double PADDING_FACTOR = 1.5;

	private static final String HOVER_FORMAT = Messages.getString("BarChartDisplayer.hover.format"); //$NON-NLS-1$
	private static final String HOVER_FORMAT_NO_UNITS = Messages.getString("BarChartDisplayer.hover.format.no.units"); //$NON-NLS-1$
	private static final String TOTAL_LABEL = Messages.getString("BarChartDisplayer.total.label"); //$NON-NLS-1$
	private static final String MEAN_LABEL = Messages.getString("BarChartDisplayer.mean.label"); //$NON-NLS-1$
	protected boolean isMean;
	protected String xLabel = null;

	private int[] barYDimensions;
	private int[] barXDimensions;
	private TwoDimensionalData[] plottedData;

	protected int getColour(String label) {
		return SWT.COLOR_BLUE;
	}

	public BarChartDisplayer() {
		drawVerticalGrid = false;
	}

	public void setPlotMean() {
		isMean = true;
	}

	public void setPlotTotal() {
		isMean = false;
	}

	protected void initialiseCanvas() {
		if (canvas != null && !canvas.isDisposed()) {
			canvas.addListener(SWT.Paint, this);
			canvas.addMouseMoveListener(this);
			canvas.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.getString("SWTPlotDataDisplayer.canvas"); //$NON-NLS-1$
				}
			});
			canvas.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_WINDOW;
					super.getRole(e);
				}
			});
		}
	}

	public void handleEvent(Event event) {
		Display display = event.display;

		try {
			// Paint listener; any Throwable is logged and swallowed so a drawing failure does not
			// escape the SWT event loop.
			drawPlot(event.gc, display);
		} catch (Throwable t) {
			// really don't want to propagate exceptions that occurred while we
			// were trying to handle an event
			if (TRACE.isLoggable(Level.FINE))
				t.printStackTrace();

			TRACE.log(Level.WARNING, "LinePlotDisplayer handleEvent suppressing", t); //$NON-NLS-1$
		}
	}

	/**
	 * Guess how many bars we might be plotting by assuming that we'll plot one per TwoDimensionalData if it is not isEmpty()
	 */
	protected void initialisePlot(List<Data> dataSet, OutputProperties outputProperties) {
		super.initialisePlot(dataSet, outputProperties);

		// The arrays are only reallocated when the bar count changes, so entries from an earlier
		// paint can survive until overwritten.
		if (plottedData == null || numFieldsToPlot != plottedData.length) {
			// Each bar takes two slots, its left and right edge at 2*i and 2*i+1; barYDimensions
			// holds top and bottom the same way.
			barXDimensions = new int[2 * numFieldsToPlot];
			barYDimensions = new int[2 * numFieldsToPlot];
			plottedData = new TwoDimensionalData[numFieldsToPlot];
		}
	}

	protected void drawDataPoints(GC gc, Device display) {
		Color startingColour = gc.getForeground();
		int startingLineStyle = gc.getLineStyle();

		gc.setClipping(plot.getRectangle());
		gc.setLineWidth(linePlotPreferencesHelper.getLineThickness());

		if (dataSet != null) {
			Iterator<Data> iterator = dataSet.iterator();

			/*
			 * In practice we have only drawn some number of bars. In fact we might have not plotted something because there was
			 * nothing there. For correct preferences lookups we need to work out which bar has which colour and labels. So we need
			 * to keep an index of the actual number of bars that we've got which is different from the vanilla iterator.
			 */
			int labelIndex = -1;
			while (iterator.hasNext()) {
				Data data = iterator.next();
				// The returned index only advances for bars actually drawn, keeping colours and
				// labels aligned with the bars.
				labelIndex = drawData(gc, labelIndex, data);
			}
		}

		gc.setForeground(startingColour);
		gc.setLineStyle(startingLineStyle);
		clearClipping(gc);
	}

	protected int drawData(GC gc, int labelIndex, Data data) {
		if (data != null && (data instanceof TwoDimensionalData)) {
			TwoDimensionalData twoddata = (TwoDimensionalData) data;

			if (!twoddata.isEmpty()) {
				labelIndex = labelIndex + 1;

				PointConverter converter = getConverter(twoddata);
				// Integer division; when the plot area is under 20 square pixels the divisor is
				// zero, so sampling is left unchanged to avoid dividing by zero.
				if (plot.getPlotWidth() * plot.getPlotHeight() / 20 != 0)
					converter.setSamplingFrequency(Math.max(converter.getSamplingFrequency(),
							twoddata.getDataPoints().length
									/ (plot.getPlotWidth() * plot.getPlotHeight() / 20)));

				adjustLineColourAndStyle(gc, twoddata);

				drawBar(gc, labelIndex, twoddata);
			}
		}
		return labelIndex;
	}

	protected void adjustLineColourAndStyle(GC gc, TwoDimensionalData data) {
		gc.setBackground(colours.getBackgroundColour());
		colours.adjustLineColourAndStyle(gc, data.getLabel());
	}

	protected void drawBar(GC gc, int labelIndex, TwoDimensionalData twoddata) {
		int plotLeft = plot.getPlotLeft();
		int plotBottom = plot.getPlotBottom();

		/*
		 * If we have an unexpected number of things to plot compared with our initial guess then just log it. This should
		 * never happen, but be defensive about it.
		 */
		if (!(barXDimensions.length > (2 * labelIndex + 1))) {
			String messageToLog = "Inconsistent calculation for the number of bars." //$NON-NLS-1$
					+ " Attempting to draw bar {0} but we only assumed {1} when initialising the plot."//$NON-NLS-1$
					+ " The list of data to display has length {2}"; //$NON-NLS-1$
			String formattedMessage = MessageFormat.format(messageToLog, labelIndex, numFieldsToPlot, dataSet.size());
			TRACE.fine(formattedMessage);
		} else {
			Color originalBackground = gc.getBackground();
			// fillRectangle paints with the background colour, so the line colour chosen for this
			// series is copied into it first.
			gc.setBackground(gc.getForeground());
			Color originalForeground = gc.getForeground();

			PointConverter converter = getConverter(twoddata);
			double value = getValue(twoddata);
			DataPoint dataPoint = new MinimalDataPointImpl(0, value, twoddata.getXAxis(), twoddata.getYAxis());
			int top = converter.convertToPoint(dataPoint).y;

			/*
			 * Ensure that we have a minimum width of 1. This may not be great but if the plot is really tiny then we'll draw as
			 * much as we can.
			 */
			int width = (int) (plot.getPlotWidth() / (PADDING_FACTOR * numFieldsToPlot));
			if (plot.getPlotWidth() > 0 && width <= 0) {
				// Only the first bar logs the warning, so one paint produces one message rather
				// than one per bar.
				if (labelIndex < 1) {
					String template = Messages.getString("BarChartDisplayer.plot.not.big.enough");
					String formattedMessage = MessageFormat.format(template, numFieldsToPlot, plot.getPlotWidth(), PADDING_FACTOR);
					TRACE.warning(formattedMessage);
				}
				width = 1;
			}
			// Centre of slot labelIndex; with width 50 the third bar (index 2) is centred at 2 *
			// 75 + 37 = 187.
			int centre = (int) (labelIndex * (PADDING_FACTOR * width) + (PADDING_FACTOR * width) / 2);

			int x = plotLeft + centre - width / 2;
			int height = plotBottom - top;

			barXDimensions[2 * labelIndex] = x;
			barXDimensions[2 * labelIndex + 1] = x + width;
			barYDimensions[2 * labelIndex] = top;
			barYDimensions[2 * labelIndex + 1] = top + height;
			plottedData[labelIndex] = twoddata;

			gc.fillRectangle(x, top, width, height);

			String label = twoddata.getLabel();
			Font startingFont = gc.getFont();

			/*
			 * Check that the label will fit in the bar alongside the top.
			 */
			final int textHeight = gc.textExtent(label).y;
			final int labelLength = gc.textExtent(label).x;
			final int bottomPadding = 5;
			// Text is drawn rotated, so its height sets the horizontal offset that centres it on
			// the bar.
			int textX = plotLeft + centre - textHeight / 2;
			// Rotated text runs vertically, so its extent width is compared with the bar height.
			if (labelLength < height) {
				// Write the label inside the bar.
				int y = plotBottom - (height - labelLength) / 2;
				gc.setForeground(colours.getBackgroundColour());
				drawForwardRotatedText(gc, label, textX, y);
				gc.setForeground(originalForeground);
			} else if (labelLength < plot.getPlotHeight() - height - bottomPadding) {
				// If the text doesn't fit inside then print it above the bar.
				gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				gc.setBackground(colours.getBackgroundColour());

				int y = top - bottomPadding;

				drawForwardRotatedText(gc, label, textX, y);
				gc.setForeground(originalForeground);
			} else {
				/*
				 * And lastly, where the text won't fit either way simply start at the bottom of the bar and write within the
				 * bar, but clip the text so it doesn't bleed out. Redraw the text outside the bar with the bar area of clipping,
				 * but with a halo.
				 */
				int y = plotBottom - bottomPadding;
				// inside the bar
				gc.setClipping(plotLeft, top, this.width, height);
				gc.setForeground(colours.getBackgroundColour());
				drawForwardRotatedText(gc, label, textX, y);
				clearClipping(gc);
				// outside the bar with a halo
				int linePadding = 1;
				// Clips to the area above the bar, one pixel below the plot top, so the
				// overflowing part is drawn in the widget colour.
				gc.setClipping(plotLeft, plot.getPlotTop() + linePadding, this.width, plot.getPlotHeight() - height - linePadding);
				gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				gc.setBackground(colours.getBackgroundColour());
				drawForwardRotatedText(gc, label, textX, y);
				clearClipping(gc);
			}

			gc.setForeground(originalForeground);
			gc.setFont(startingFont);
			gc.setBackground(originalBackground);
		}
	}

	protected double getValue(TwoDimensionalData twoddata) {
		double value = 0;
		if (isMean) {
			value = twoddata.getMeanY();
		} else {
			value = twoddata.getTotalY();
		}
		return value;
	}

	/**
	 * Do nothing so we don't care at all about number of data series (as it is irrelevant)
	 */
	protected void drawLegend(GC gc, Device display) {
	}

	/**
	 * Bars have no numeric x scale, so only the optional unit label is drawn.
	 */
	protected void drawXTicks(GC gc, double minValue, double maxValue, double tickRange, int compressionFudgeFactor) {
		final int numberLabelHeight = 0;
		Font startingFont = gc.getFont();
		drawXUnitLabel(gc, numberLabelHeight);
		gc.setFont(startingFont);

	}

	protected void drawXUnitLabel(GC gc, int numberLabelHeight) {
		int plotLeft = plot.getPlotLeft();
		int plotBottom = plot.getPlotBottom();

		String fullXLabel = constructXLabel();

		if (fullXLabel != null) {
			int x = plotLeft + (plot.getPlotWidth() - gc.textExtent(fullXLabel).x) / 2;
			int y = plotBottom + 10 + numberLabelHeight;
			gc.drawText(fullXLabel, x, y);
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
		// Nothing to do here yet
	}

	public void mouseDown(MouseEvent e) {
		// Nothing to do here yet
	}

	public void mouseUp(MouseEvent e) {
		// Nothing to do here yet
	}

	public void mouseMove(MouseEvent e) {
		int plotLeft = plot.getPlotLeft();
		int plotRight = plot.getPlotRight();
		Object dataToSelect = StructuredSelection.EMPTY;
		Point eventPoint = new Point(e.x, e.y);

		if (plot.isPointWithinPlotBounds(eventPoint)) {
			TwoDimensionalData point = getData(eventPoint);

			if (point != null) {
				dataToSelect = new DataSelection(point);
			}

		} else {
			Axis axis = null;

			// Pick the axis beside the pointer; in the upper half an extra
			// axis on that side takes priority if there is one.
			if (e.x < plotLeft) {
				// axes[2] and axes[3] are extra axes on the left and right; when present they own
				// the upper half of the widget height.
				if (axes[2] == null) {
					axis = axes[0];
				} else if (e.y < (height / 2)) {
					axis = axes[2];
				} else {
					axis = axes[0];
				}
			} else if (e.x > plotRight) {
				if (axes[3] == null) {
					axis = axes[1];
				} else if (e.y < (height / 2)) {
					axis = axes[3];
				} else {
					axis = axes[1];
				}
			}

			if (axis != null) {
				dataToSelect = new AxisSelection(axis);
			}
		}
		// Outside the plot and beside neither axis, the empty selection clears any previous one.
		getSelectionProvider().setSelection((ISelection) dataToSelect);
	}

	protected String constructYLabel(DataAxis yAxis) {
		String template;
		if (isMean)
			template = MEAN_LABEL;
		else
			template = TOTAL_LABEL;
		return MessageFormat.format(template, yAxis.toString());
	}

	protected YPositionConverter constructYPositionConverter() {
		YPositionConverter yConverter;
		yConverter = new YBarChartPositionConverter(padPlots, isMean);
		return yConverter;
	}

	protected String constructXLabel() {
		return xLabel;
	}

	public void setXLabel(String label) {
		xLabel = label;
	}

	protected void calculateBottomOffset(GC gc) {
		if (xLabel != null)
			plot.setBottomOffset(gc.textExtent(xLabel).y);
		else
			plot.setBottomOffset(0);
	}

	public String getDescription(Point eventLocation) {
		String description = null;

		TwoDimensionalData data = getData(eventLocation);
		if (data != null) {
			String label = data.getLabel();
			double value = getValue(data);

			if (data.getYAxis().shouldFormatWithUnits()) {
				String units = data.getYAxis().getUnits();
				description = MessageFormat.format(HOVER_FORMAT, label, value, units);
			} else {
				description = MessageFormat.format(HOVER_FORMAT_NO_UNITS, label, value);
			}
		}

		return description;
	}

	/**
	 * 
	 * @param point
	 *            The mouse position which may or not be over a data point.
	 * @return the data series if there is one at that point, otherwise null.
	 */
	protected TwoDimensionalData getData(Point point) {
		int index = 0;
		int dataIndex = -1;

		if ((barXDimensions == null) || (barYDimensions == null) || (point == null)) {
			return null;
		}

		// Scans adjacent pairs of edges; an odd index compares one bar's right edge with the next
		// bar's left edge, which is the padding gap, but index / 2 still maps it to the lower bar.
		// The loop stops on the first match, leaving index one past it.
		for (; index < (barXDimensions.length - 1) && dataIndex == -1; index++) {
			if ((point.x >= barXDimensions[index]) && (point.x <= barXDimensions[index + 1])) {
				dataIndex = index / 2;
			}
		}
		// index - 1 and index are then the matched pair, so the y check uses that bar's top and
		// bottom. With no match dataIndex stays -1 and null is returned.
		if (dataIndex < 0 || point.y < barYDimensions[index - 1] || point.y > barYDimensions[index]) {
			return null;
		}
		// Slots for bars not drawn in the latest paint are null or hold data from an earlier
		// paint.
		return plottedData[dataIndex];
	}

	public void resetAxes() {
		// Notifications are held back while all four bounds are cleared so listeners get one
		// update.
		outputProperties.disableNotifications();
		outputProperties.clearMinimumX();
		outputProperties.clearMaximumX();
		outputProperties.clearMinimumY();
		outputProperties.clearMaximumY();
		outputProperties.enableNotifications();
		outputProperties.notifyListeners(true);
	}

	public boolean setMaximumX(Point point) {
		return false;
	}

	public boolean setMaximumY(Point point) {
		return false;
	}

	public boolean setMinimumX(Point point) {
		return false;
	}

	public boolean setMinimumY(Point point) {
		return false;
	}

	/**
	 * Overridden so we default to the bar chart value and not all of the bar chart properties.
	 */
	protected void calculateWidestLabels(Map<Axis, Map<String, DataPoint>> pointRecord) {
		if (dataSet != null) {
			Iterator<Data> iterator = dataSet.iterator();
			while (iterator.hasNext()) {
				Data d = iterator.next();
				if (d instanceof TwoDimensionalData) {
					calculateWidestLabelForBar(pointRecord, (TwoDimensionalData) d);
				}
			}
		}
	}

	private void calculateWidestLabelForBar(Map<Axis, Map<String, DataPoint>> pointRecord, TwoDimensionalData twoddata) {
		Axis axis = twoddata.getYAxis().getAxis();
		// Assumes pointRecord already holds a map for this axis; a missing entry throws
		// NullPointerException.
		Map<String, DataPoint> formattedValues = pointRecord.get(axis);
		final double value = getValue(twoddata);
		DataPoint dataPoint = new MinimalDataPointImpl(0, value, twoddata.getXAxis(), twoddata.getYAxis());
		formattedValues.put(dataPoint.formatY(), dataPoint);
		// Zero is recorded too because bars rise from zero, so its label width counts when sizing
		// the axis.
		DataPoint zero = new MinimalDataPointImpl(0, 0, twoddata.getXAxis(), twoddata.getYAxis());
		formattedValues.put(zero.formatY(), zero);
	}

}
