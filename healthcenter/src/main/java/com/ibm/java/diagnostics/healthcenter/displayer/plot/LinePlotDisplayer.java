/*
 * Paints each two-dimensional series of the data set onto an SWT canvas and turns pointer
 * positions into selections and axis bounds. Paint events reach handleEvent, which hands the
 * event's GC to drawPlot. drawDataPoints, this class's override of the base painter, picks a
 * routine for each series by its y axis type: a filled polyline, or a vertical bar per point.
 * Mouse moves, descriptions and sequence lookups all resolve pixels through the per-axis
 * PointConverter map shared with the base class. initialiseCanvas must run on a live canvas before
 * any paint or hover events arrive.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.ActivityEndDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MinimalDataPointImpl;
import com.ibm.java.diagnostics.common.extensions.display.AxisSelection;
import com.ibm.java.diagnostics.common.extensions.display.DataPointSelection;
import com.ibm.java.diagnostics.common.extensions.display.HoverableDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.LocateableDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.SequenceIDAwareDisplayer;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The class is declared as a MouseListener, but initialiseCanvas registers only the paint and
 * mouse-move listeners, and its click handlers do nothing.
 */
public class LinePlotDisplayer extends SWTPlotDataDisplayer implements Listener, SequenceIDAwareDisplayer, HoverableDisplayer, LocateableDisplayer, MouseListener, MouseMoveListener{

	/**
	 * When false, series on type 0 or type 2 axes are drawn as columns rather than as joined
	 * polylines.
	 */
	private boolean drawLinesBetweenPoints = true;
	/**
	 * When true, binary bars run from the point's y down to the plot bottom; when false, they span
	 * the full plot height. Once an unjoined series is drawn, it stays true for later series.
	 */
	private boolean variableHeight = false;

	@Override
	protected int getColour(String label) {
		return SWT.COLOR_BLUE;
	}

	public boolean isVariableHeight() {
		return variableHeight;
	}

	public void setVariableHeight(boolean variableHeight) {
		this.variableHeight = variableHeight;
	}

	public boolean isJoinLines() {
		return drawLinesBetweenPoints;
	}

	public void joinLines(boolean drawLinesBetweenPoints) {
		this.drawLinesBetweenPoints = drawLinesBetweenPoints;
	}

	/**
	 * Gives screen readers a localised name for the canvas.
	 */
	private final AccessibleListener accessibleListener = new AccessibleAdapter() {
		@Override
		public void getName(AccessibleEvent event) {
			event.result = Messages.getString("SWTPlotDataDisplayer.canvas");
		}
	};

	/**
	 * Reports the canvas to accessibility tools as a window, setting the role before delegating to
	 * the adapter.
	 */
	private final AccessibleControlListener accessibleControlListener = new AccessibleControlAdapter()
	{
		@Override
		public void getRole(AccessibleControlEvent e)
		{
			e.detail = ACC.ROLE_WINDOW;
			super.getRole(e);
		}
	};

	/**
	 * Moves the on-screen pointer to the first series, in data-set order, that holds the UID and
	 * has a converter. If none matches, nothing moves. Display.getCurrent() is null off the UI
	 * thread, so this must be called on it.
	 */
	public void goToSequenceUID(int sequenceUID) {
		if(TRACE.isLoggable(Level.FINE)) {
			TRACE.fine(new StringBuilder().append("Trying to go to ").append(sequenceUID).toString());
		}
		if(dataSet != null) {
			Iterator<Data> labels = dataSet.iterator();
			int labelIndex = -1;
			Point position = null;
			while(labels.hasNext() && position == null) {
				labelIndex++;
				Data data = labels.next();
				if(data != null && data instanceof TwoDimensionalData) {
					TwoDimensionalData twoddata = (TwoDimensionalData)data;

					if(twoddata != null) {
						DataPoint point = twoddata.getDataPoint(sequenceUID);
						if(point != null) {
							PointConverter converter = getConverter(twoddata);
							if(converter != null) {
								position = converter.convertToPoint(point);
							}
						}
					}
				}
			}
			if(position != null) {				
				// The converter yields canvas-relative pixels, and toDisplay maps them to screen
				// coordinates for the cursor.
				Display.getCurrent().setCursorLocation(canvas.toDisplay(position));
			}
		}
	}

	/**
	 * Asks each converter in turn and returns the first non-null hit, or null when no series has a
	 * point under the pixel. Which hit wins when series overlap depends on the map's iteration
	 * order.
	 */
	protected DataPoint getDataPointBuilder(Point point) {
		DataPoint dataPoint = null;
		Iterator<PointConverter> it = converters.values().iterator();

		while(dataPoint == null && it.hasNext()) {
			dataPoint = it.next().findDataPointBuilder(point);
		}
		return dataPoint;
	}

	/**
	 * Returns -1 unless the selection is a DataPointSelection whose point is a DataPointBuilder.
	 */
	public int getSequenceUID(ISelection selection) {
		int sequenceID = -1;
		if(selection instanceof DataPointSelection) {
			DataPointSelection pselection = (DataPointSelection)selection;
			DataPoint dataPointBuilder = pselection.getPoint();
			if(dataPointBuilder instanceof DataPointBuilder) {
				sequenceID = ((DataPointBuilder)dataPointBuilder).getSequenceUID();
			}
		}
		return sequenceID;
	}

	@Override
	protected void initialiseCanvas() {
		// On a null or disposed canvas nothing is registered, so the plot neither paints nor
		// reacts to hovering.
		if(canvas != null && !canvas.isDisposed()) {
			canvas.addListener(SWT.Paint, this);
			canvas.addMouseMoveListener(this);
			canvas.getAccessible().addAccessibleListener(accessibleListener);
			canvas.getAccessible().addAccessibleControlListener(accessibleControlListener);
		}
	}

	@Override
	public void handleEvent(Event event) {
		Display display = event.display;
		try {
			// Catching Throwable keeps a painting failure from escaping into the SWT event loop;
			// it is logged as a warning, with a stack trace as well at FINE.
			drawPlot(event.gc, display);
		} catch(Throwable e) {
			if(TRACE.isLoggable(Level.FINE)) {
				e.printStackTrace();
			}
			TRACE.log(Level.WARNING, Messages.getString("LinePlotDisplayer.error.suppressed"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the flat x,y array for drawPolyline. Points that land in the same pixel column are
	 * collapsed to at most their low, high and final y. dataPoints must not be empty. A lone point
	 * in non-discrete mode becomes a horizontal line across the plot width.
	 */
	protected int[] preparePointArray(DataPoint[] dataPoints, PointConverter converter, Axis axis, boolean discrete) {
		int numPoints = dataPoints.length;
		if(!discrete && numPoints == 1) {
			final Point point = converter.convertToPoint(dataPoints[0]);
			final int[] line = new int[4];
			line[0] = plot.getPlotLeft();
			line[1] = point.y;
			line[2] = plot.getPlotRight();
			line[3] = point.y;
			return line;
		}

		Point firstPoint = converter.convertToPoint(dataPoints[0]);
		int x = firstPoint.x;
		int y = firstPoint.y;
		int lowY = Integer.MAX_VALUE;
		int highY = Integer.MIN_VALUE;
		int lastY = y;
		boolean inSequence = false;

		// Holds one pair per point plus three trailing pairs. addPoint drops any pair that does
		// not fit, so writes never run past the end.
		final int[] points = new int[(numPoints + 3) * 2];
		int index = 0;
		index = addPoint(x, y, points, index);
		for(int j = 1; j < numPoints; j++) {
			final int prevY = y;
			final int prevX = x;

			final DataPoint dataPoint = dataPoints[j];
			final Point point = converter.convertToPoint(dataPoint);
			x = point.x;
			y = point.y;

			// Same pixel column as the previous point: only the y extremes are tracked, since
			// separate points here would be indistinguishable.
			if(prevX == x) {
				inSequence = true;
				lowY = Math.min(lowY, y);
				highY = Math.max(highY, y);
			} else {
				// Closing a column. Example pixels (10,50),(10,40),(10,60),(20,30): low 40 differs
				// from prevY 60 and lastY 50, so it is added; high 60 equals prevY, so it is
				// skipped; then (10,60) is added, and finally (20,30).
				if(inSequence) {
					if(lowY != highY) {
						// Extremes equal to the column's entry y (lastY) or its final y (prevY)
						// are already on the line, so they are not repeated.
						if(lowY != prevY && lowY != lastY) {
							index = addPoint(prevX, lowY, points, index);
						}
						if(highY != prevY && highY != lastY) {
							index = addPoint(prevX, highY, points, index);
						}
						index = addPoint(prevX, prevY, points, index);
					}
					inSequence = false;
				}

				index = addPoint(x, y, points, index);
				lowY = y;
				highY = y;
				lastY = y;
			}

		}
		// Flushes the last column's extremes and final value. With no column at the end these are
		// three copies of the last point, which draw nothing extra.
		index = addPoint(x, lowY, points, index);
		index = addPoint(x, highY, points, index);
		index = addPoint(x, y, points, index);

		int[] shortenedPoints;
		// Unused slots hold zeros that would draw segments to the canvas origin, so the array is
		// trimmed to the filled length.
		if(index < points.length) {
			shortenedPoints = new int[index];
			for(int i = 0; i < index; i++) {
				shortenedPoints[i] = points[i];
			}
		} else {
			shortenedPoints = points;
		}
		return shortenedPoints;
	}

	/**
	 * Writes a pair only when both slots fit and returns the next free index. Once full, it
	 * returns the index unchanged.
	 */
	private final int addPoint(final int x, final int y, final int[] points, int index) {
		if(index < points.length - 1) {
			points[index] = x;
			index++;
			points[index] = y;
			index++;
		}
		return index;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Always sets a selection. An empty selection clears any earlier one when the pointer is over
	 * neither a point nor an axis.
	 */
	@Override
	public void mouseMove(MouseEvent e) {
		/* By default select nothing */
		Object o = StructuredSelection.EMPTY;

		Point eventPoint = new Point(e.x, e.y);
		if(plot.isPointWithinPlotBounds(eventPoint)) {
			DataPoint point = getDataPointBuilder(eventPoint);
			if(point != null) {
				/*
				 * We found a data point builder in that
				 * position, so set a DataPointSelection
				 */
				o = new DataPointSelection(point);
			}
		} else {
			Axis axis = null;
			// Tested before the side margins, so the bottom corners select the x axis.
			if(e.y >= plot.getPlotBottom()) {
				if(xAxis != null) {
					/* On lower axis */
					axis = xAxis.getAxis();
				}
			} else if(e.x <= plot.getPlotLeft()) {
				// Without a top-left axis, the whole left margin maps to axes[0]; otherwise the
				// canvas's vertical midpoint splits it.
				if(axes[2] == null) {
					axis = axes[0];
				} else if(e.y < (height / 2)) {
					/* In TOP_LEFT */
					axis = axes[2];
				} else {
					/* In BOTTOM_LEFT */
					axis = axes[0];
				}
			} else if(e.x >= plot.getPlotRight()) {
				// The right margin is split the same way, except that the midpoint row itself goes
				// to the top axis here.
				if(axes[3] == null) {
					axis = axes[1];
				} else if(e.y <= (height / 2)) {
					/* In TOP_RIGHT */
					axis = axes[3];
				} else {
					/* In BOTTOM_RIGHT */
					axis = axes[1];
				}
			}
			if(axis != null) {
				o = new AxisSelection(axis);
			}
		}
		getSelectionProvider().setSelection((ISelection) o);
	}

	/**
	 * Rejects points right of the plot or below its bottom. A point left of the plot is pinned to
	 * the plot's left-edge value, clamped to no less than 0. Returns false when there is no x
	 * axis.
	 */
	@Override
	public boolean setMinimumX(Point point) {
		if(point.x > plot.getPlotRight()) {
			return false;
		}
		if(point.y > plot.getPlotBottom()) {
			return false;
		}
		if(xAxis != null) {
			double x = 0.0;
			if(point.x < plot.getPlotLeft()) {
				x = xConverter.convertToValue(plot.getPlotLeft());
				if(x < 0) {
					x = 0d;
				}
			} else {
				x = xConverter.convertToValue(point.x);
			}

			final MinimalDataPointImpl dataPoint = new MinimalDataPointImpl(x, 0.0, xAxis, xAxis);
			xAxis.setMinimumBound(dataPoint);

			return true;
		}

		return false;
	}


	/**
	 * Rejects points left of the plot or above its top. There is no clamp on the right, so a point
	 * past the right edge sets a bound beyond the visible range.
	 */
	@Override
	public boolean setMaximumX(Point point) {
		if(point.x < plot.getPlotLeft()) {
			return false;
		}
		if(point.y < plot.getPlotTop()) {
			return false;
		}
		if(xAxis != null) {
			final double x = xConverter.convertToValue(point.x);
			final MinimalDataPointImpl dataPoint = new MinimalDataPointImpl(x, 0.0, xAxis, xAxis);
			xAxis.setMaximumBound(dataPoint);

			return true;
		}
		return false;
	}

	/**
	 * The same pixel maps to a different value on each y axis, so each axis converts it with its
	 * own converter. Returns true when an x axis exists, even if the converter map is empty.
	 */
	@Override
	public boolean setMinimumY(Point point) {
		if(xAxis != null) {
			Iterator<DataAxis> iterator = converters.keySet().iterator();
			while(iterator.hasNext()) {
				DataAxis yAxis = iterator.next();
				final YPositionConverter converter = converters.get(yAxis).getYConverter();
				final double y = converter.convertToValue(point.y);
				final DataPoint dataPoint = new MinimalDataPointImpl(0.0, y, yAxis, yAxis);
				yAxis.setMinimumBound(dataPoint);
			}
			return true;
		}
		return false;
	}




	@Override
	public boolean setMaximumY(Point point) {
		// Mirrors setMinimumY, setting upper bounds instead.
		if(xAxis != null) {
			Iterator<DataAxis> iterator = converters.keySet().iterator();
			while(iterator.hasNext()) {
				DataAxis yAxis = iterator.next();
				final YPositionConverter converter = converters.get(yAxis).getYConverter();
				final double y = converter.convertToValue(point.y);
				final DataPoint dataPoint = new MinimalDataPointImpl(0.0, y, yAxis, yAxis);
				yAxis.setMaximumBound(dataPoint);
			}
			return true;
		}
		return false;
	}

	@Override
	public void resetAxes() {
		// Notifications stay off while the four bounds are cleared, so listeners get a single
		// update, sent only after they are switched back on.
		outputProperties.disableNotifications();
		outputProperties.clearMinimumX();
		outputProperties.clearMaximumX();
		outputProperties.clearMinimumY();
		outputProperties.clearMaximumY();
		outputProperties.enableNotifications();
		outputProperties.notifyListeners(true);
	}


	@Override
	public String getDescription(Point eventLocation) {
		String description = null;
		DataPoint point = getDataPointBuilder(eventLocation);
		if(point != null) {
			String comment = point.getComment();
			description = point + NEWLINE + comment;
		} else if(eventLocation.y < plot.getPlotTop()) {
			PlotLabelProvider labelProvider = getLabelProvider();
			if(labelProvider != null) {
				description = labelProvider.getTitleDescription(dataSet);
			}
		}
		return description;
	}

	/**
	 * Left empty because the line plot has no rotated labels to draw.
	 */
	protected void drawForwardRotatedText(GC gc, String label, Color originalBackground, int textX, int y) {
		/* Do nothing in the line plot as there are no vertical label texts */
	}

	@Override
	protected void drawDataPoints(GC gc, Device display) {
		// The foreground and line style are saved here and restored at the end, and the clip
		// limits all series drawing to the plot area.
		final Color startingColour = gc.getForeground();
		final int startingLineStyle = gc.getLineStyle();

		int currentStyle = startingLineStyle;
		gc.setClipping(plot.getPlotLeft(), plot.getPlotTop(), plot.getPlotWidth(), plot.getPlotHeight());
		gc.setLineWidth(linePlotPreferencesHelper.getLineThickness());
		gc.setLineStyle(currentStyle);
		if(dataSet != null) {
			Iterator<Data> iterator = dataSet.iterator();
			int labelIndex = -1;
			while(iterator.hasNext()) {
				labelIndex++;
				Data data = iterator.next();
				if(data != null && data instanceof TwoDimensionalData) {
					TwoDimensionalData twoddata = (TwoDimensionalData)data;

					PointConverter converter = getConverter(twoddata);
					// Raises the sampling frequency so that there is roughly at most one point per
					// 20 square pixels. For example, a 400x200 plot gives 80000/20 = 4000, and
					// 12000 points give 3. The value is never lowered here. The guard avoids a
					// division by zero on plots under 20 square pixels.
					if(plot.getPlotHeight() != 0 && ((plot.getPlotWidth() * plot.getPlotHeight()) / 20) != 0) {
						converter.setSamplingFrequency(Math.max(converter.getSamplingFrequency(), twoddata.getDataPoints().length / (((plot.getPlotWidth() * plot.getPlotHeight()) / 20))));
					}

					final int type = twoddata.getYAxis().getAxis().getType();

					String label = twoddata.getLabel();
					colours.adjustLineColourAndStyle(gc, getColour(label));
					gc.setLineStyle(currentStyle);
					// Each later series gets the next line-style value, counting up from the GC's
					// style on entry.
					if(incrementalLineStyles) {
						currentStyle++;
					}

					// Types 0 and 2 get the polyline routine; every other type gets one vertical
					// bar per point.
					if(type == 0 || type == 2) {
						drawDataPointsForTimeSeriesRun(display, gc, label, labelIndex, twoddata);
					} else {
						drawDataPointsForBinaryRun(gc, label, labelIndex, twoddata);
					}
				}
			}
		}

		gc.setForeground(startingColour);
		gc.setLineStyle(startingLineStyle);
		clearClipping(gc);
	}

	/**
	 * Draws one vertical bar per point. It skips ActivityEndDataPoint instances and points in the
	 * same pixel as the previous point; the comparison uses the previous point even when that
	 * point was skipped.
	 */
	private void drawDataPointsForBinaryRun(GC gc, String label, int labelIndex, TwoDimensionalData twoddata) {
		final int plotTop = plot.getPlotTop();
		final PointConverter converter = getConverter(twoddata);
		DataPoint[] dataPoints = twoddata.getDataPoints();
		int numPoints = dataPoints.length;
		if(numPoints > 0) {
			DataPoint firstDataPoint = dataPoints[0];
			Point firstPoint = converter.convertToPoint(firstDataPoint);
			int x = firstPoint.x;
			int y = firstPoint.y;
			if(!(firstDataPoint instanceof ActivityEndDataPoint)) {
				if(isVariableHeight()) {
					gc.drawLine(x, y, x, plot.getPlotBottom());
				} else {
					gc.drawLine(x, plotTop, x, plot.getPlotBottom());
				}
			}
			if(numPoints > 1) {
				for(int j = 1; j < numPoints; j++) {
					int prevX = x;
					int prevY = y;
					DataPoint dataPoint = dataPoints[j];
					Point point = converter.convertToPoint(dataPoint);
					x = point.x;
					y = point.y;
					if((x != prevX || y != prevY) && !(dataPoint instanceof ActivityEndDataPoint)) {
						if(isVariableHeight()) {
							gc.drawLine(x,  y, x, plot.getPlotBottom());
						} else {
							gc.drawLine(x,  plotTop, x, plot.getPlotBottom());
						}
					}
				}
			}
		}
	}

	/**
	 * Marks each point with a 3x3 oval whose top-left corner is at the point, skipping points that
	 * repeat the previous pixel.
	 */
	private void drawDataPointsForDiscreteRun(GC gc, String label, int labelIndex, TwoDimensionalData twoddata) {
		final PointConverter converter = getConverter(twoddata);
		DataPoint[] dataPoints = twoddata.getDataPoints();
		int numPoints = dataPoints.length;
		if(numPoints > 0) {
			DataPoint firstDataPoint = dataPoints[0];
			Point firstPoint = converter.convertToPoint(firstDataPoint);
			int x = firstPoint.x;
			int y = firstPoint.y;
			gc.drawOval(x,  y,  3,  3);
			if(numPoints > 1) {
				for(int j = 1; j < numPoints; j++) {
					int prevX = x;
					int prevY = y;
					DataPoint dataPoint = dataPoints[j];
					Point point = converter.convertToPoint(dataPoint);
					x = point.x;
					y = point.y;
					if(x != prevX || y != prevY) {
						gc.drawOval(x,  y,  3,  3);
					}
				}
			}
		}
	}

	private void drawDataPointsForTimeSeriesRun(Device display, GC gc, String label, int labelIndex, TwoDimensionalData twoddata) {
		// Switching variableHeight on changes the instance's state, not just this call, so later
		// binary series also get variable-height bars.
		if(!isJoinLines()) {
			/* Draw a column as not joining the points together */
			setVariableHeight(true);
			gc.setLineWidth(2);
			drawDataPointsForBinaryRun(gc, label, labelIndex, twoddata);
			return;
		}

		final PointConverter converter = getConverter(twoddata);
		final Axis axis = twoddata.getYAxis().getAxis();
		DataPoint[] dataPoints = twoddata.getDataPoints();

		final int numPoints = dataPoints.length;

		final Color bc = gc.getBackground();
		final Rectangle bounds = display.getBounds();

		gc.setLineWidth(1);

		if(numPoints > 0) {
			int[] points = preparePointArray(dataPoints, converter, axis, false);
			gc.drawPolyline(points);
			try {
				// Closes the polyline into a polygon by dropping from the last x and the first x
				// to the device's height. For example, (10,50)…(20,30) gains (20,H) and (10,H).
				// The clip set in drawDataPoints cuts the fill off at the plot bottom.
				int[] fillpoints = new int[points.length + 4];
				final int fillPointLength = fillpoints.length;
				for(int i = 0; i < points.length; i++) {
					fillpoints[i] = points[i];
				}
				fillpoints[fillPointLength - 4] = points[points.length - 2];
				fillpoints[fillPointLength - 3] = bounds.height;
				fillpoints[fillPointLength - 2] = points[0];
				fillpoints[fillPointLength - 1] = bounds.height;

				/* Fill the polygon */
	    		final int startingAlpha = gc.getAlpha();
	    		// An alpha of 0x14 out of 255 makes the fill faint. fillPolygon paints with the
	    		// background colour, so the background is set to the line colour and then
	    		// restored.
	    		gc.setAlpha(0x14);
	    		gc.setBackground(gc.getForeground());
	    		gc.fillPolygon(fillpoints);

	    		gc.setBackground(bc);
	    		gc.setAlpha(startingAlpha);
			} catch(ArrayIndexOutOfBoundsException e) {
				// Only the fill is skipped on this failure; the polyline has already been drawn.
				TRACE.fine(new StringBuilder().append("Error filling graph ").append(e.toString()).toString());
			}
		}
	}





	@Override
	protected void calculateWidestLabels(Map<Axis, Map<String, DataPoint>> pointRecord) {
		if(dataSet != null) {
			Iterator<Data> iterator = dataSet.iterator();
			while(iterator.hasNext()) {
				Data data = iterator.next();
				if(data != null && data instanceof TwoDimensionalData) {
					TwoDimensionalData twoddata = (TwoDimensionalData)data;
					final int type = twoddata.getYAxis().getAxis().getType();
					if(type == 0) {
						calculateWidestLabelsForTimeSeriesRun(pointRecord, twoddata);
					} else if(type == 2) {
						calculateWidestLabelsForDiscreteRun(pointRecord, twoddata);
					} else {
						calculateWidestLabelsForBinaryRun(pointRecord, twoddata);
					}
				}
			}
		}
	}

	/**
	 * Records the first point always and each later point only while isWideVariationInYValues
	 * reports false, checked anew per point.
	 */
	private void calculateWidestLabelsForDiscreteRun(Map<Axis, Map<String, DataPoint>> pointRecord, TwoDimensionalData twoddata) {
		DataPoint[] dataPoints = twoddata.getDataPoints();
		Axis axis = twoddata.getYAxis().getAxis();
		Map<String, DataPoint> formattedValues = pointRecord.get(axis);
		int numPoints = dataPoints.length;
		if(numPoints > 0) {
			final DataPoint firstDataPoint = dataPoints[0];
			formattedValues.put(firstDataPoint.formatY(), firstDataPoint);
			if(numPoints > 1) {
				for(int j = 1; j < numPoints; j++) {
					if(!isWideVariationInYValues(axis)) {
						final DataPoint dataPoint = dataPoints[j];
						formattedValues.put(dataPoint.formatY(), dataPoint);
					}
				}
			}
		}
	}

	/**
	 * Same rule as the discrete routine: the first label always, the rest only while y variation
	 * is not wide.
	 */
	private void calculateWidestLabelsForBinaryRun(Map<Axis, Map<String, DataPoint>> pointRecord, TwoDimensionalData twoddata) {
		
		Axis axis = twoddata.getYAxis().getAxis();
		Map<String, DataPoint> formattedValues = pointRecord.get(axis);
		DataPoint[] dataPoints = twoddata.getDataPoints();
		int numPoints = dataPoints.length;
		if(numPoints > 0) {
			final DataPoint firstDataPoint = dataPoints[0];
			final String key = firstDataPoint.formatY();
			formattedValues.put(key, firstDataPoint);
			if(numPoints > 1) {
				for(int j = 1; j < numPoints; j++) {
					if(!isWideVariationInYValues(axis)) {
						final DataPoint dataPoint = dataPoints[j];
						final String key2 = dataPoint.formatY();
						formattedValues.put(key2, dataPoint);
					}
				}
			}
		}
	}

	/**
	 * Records only the first point's label for a time series.
	 */
	private void calculateWidestLabelsForTimeSeriesRun(Map<Axis, Map<String, DataPoint>> pointRecord, TwoDimensionalData twoddata) {
		Axis axis = twoddata.getYAxis().getAxis();
		Map<String, DataPoint> formattedValues = pointRecord.get(axis);
		DataPoint[] dataPoints = twoddata.getDataPoints();
		int numPoints = dataPoints.length;
		if(numPoints > 0) {
			final DataPoint firstPoint = dataPoints[0];
			formattedValues.put(firstPoint.formatY(), firstPoint);
		}
	}
}
