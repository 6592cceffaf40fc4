/*
 * Draws a histogram as vertical bars, one per bucket of the HistogramData in the data set, over a
 * linear or logarithmic y axis. drawPlot fixes the order: offsets and background first, then the
 * histogram is picked, the bottom margin sized from bucket labels, converter limits updated and
 * bar rectangles built, and only then are axes, bars and legend drawn from those rectangles. The
 * bars array is kept between paints so hover descriptions can find the bucket under the pointer.
 * Zero-count buckets can be left out by a session preference, which leaves null slots in the
 * array.
 */
package com.ibm.java.diagnostics.healthcenter.rt.displayers;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.colours.Colours;
import com.ibm.java.diagnostics.healthcenter.colours.RAGColourMapper;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.PlotDimensions;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.PointConverter;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.data.BarData;
import com.ibm.java.diagnostics.healthcenter.rt.data.HistogramData;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTCompositeView;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class LogarithmicBarPlotDisplayer extends LogarithmicLinePlotDisplayer {

	/**
	 * Bar widths are clamped between MIN_BAR_WIDTH and MAX_BAR_WIDTH, with a fixed MIN_BAR_SPACE
	 * gap between drawn bars.
	 */
	private static final int MAX_BAR_WIDTH = 30;

	private static final int MIN_BAR_SPACE = 5;

	private static final int MIN_BAR_WIDTH = 5;
	
	/**
	 * Indexed like the histogram's data points; a slot is null when its bucket is omitted, and the
	 * whole array is set to null when there are no points.
	 */
	private Rectangle[] bars;

	private RAGColourMapper colourMapper;

	/**
	 * The histogram being drawn, picked by initTwoData on each paint.
	 */
	private HistogramData twoddata;

	/**
	 * Passes false as the logarithmic flag, so ticks come from drawYTicks.
	 */
	public LogarithmicBarPlotDisplayer() {
		super(false);
	}
	public LogarithmicBarPlotDisplayer(boolean logarithmic) {
		super(logarithmic);
	}

	@Override
	protected void calculateBottomOffset(GC gc) {
		// Bottom label offset
		if (twoddata == null || twoddata.getDataPoints() == null) {
			return;
		}
		BarData[] dataPoints = twoddata.getDataPoints();		
		boolean omitEmpty = RTViewController.getInstance().getSessionPreferences().omitEmptyBuckets();
		// Labels are drawn rotated, so the widest label's width sets the margin height; the last
		// measured label's height is added for the unit-label line. If every bucket is skipped,
		// labelDimensions stays null and the margin is just 10.
		int maxLabelWidth = 0;
		Point labelDimensions = null;
		for (int i = 0; i < dataPoints.length; i++) {
			if(omitEmpty && dataPoints[i].getY() == 0) {
				continue;
			}
			labelDimensions = gc.textExtent(dataPoints[i].formatX());
			if (labelDimensions.x > maxLabelWidth) {
				maxLabelWidth = labelDimensions.x;
			}
		}
		plot.setBottomOffset(maxLabelWidth + 10
				+ (labelDimensions == null ? 0 : labelDimensions.y));
	}

	/**
	 * Fills the rectangles built by prepareBarData, clipped to the plot area; with no data points
	 * nothing is filled.
	 */
	@Override
	protected void drawDataPoints(GC gc, Device display) {
		// create the colour mapper
		colourMapper = new RAGColourMapper(100, display);

		// set the plot clipping area
		gc.setClipping(plot.getPlotLeft(), plot.getPlotTop(),
				plot.getPlotWidth(), plot.getPlotHeight());

		gc.setLineWidth(linePlotPreferencesHelper.getLineThickness());

		if (twoddata != null) {
			PointConverter converter = getConverter(twoddata);

			// The frequency becomes at least points / max(1, area/20); 1000 points in a 100 by 50
			// plot give 1000/250 = 4. Integer division gives 0 for small sets, so the existing
			// frequency stands.
			if(plot.getPlotHeight() != 0) {
				converter.setSamplingFrequency(Math.max(
						converter.getSamplingFrequency(),
						twoddata.getDataPoints().length
								/ Math.max(1, (plot.getPlotWidth() * plot
										.getPlotHeight()) / 20)));
			}
			String label = twoddata.getLabel();
			colours.adjustLineColourAndStyle(gc, label);
			DataPoint[] dataPoints = twoddata.getDataPoints();
			int numPoints = dataPoints.length;
			if (numPoints > 0) {
				// draw the bars
				for (int i=0;i<bars.length;i++) {
					if (bars[i] != null) {
						// Every bar gets the same fill, the mapper's colour for 80.
						gc.setBackground(colourMapper.get(80.0));
						gc.fillRectangle(bars[i]);
					}
				}
			}
		}
	}

	@Override
	protected void drawLabelsAndAxes(GC gc, Device display) {
		if (twoddata == null) {
			return;
		}
		// X ticks are placed from the bars array, so prepareBarData has to run first.
		drawXTicks(gc);

		axes = new Axis[4];
		DataAxis yAxis = twoddata.getYAxis();
		// Y ticks are drawn only when the axis type is 0; in logarithmic mode the cast requires
		// the converter to be a LogarithmicYPositionConverter.
		if (yAxis.getAxis().getType() == 0) {

			YPositionConverter yConverter = converters.get(yAxis).getYConverter();
			if (logarithmic) {
				drawLogarithmicYTicks(gc, (LogarithmicYPositionConverter) yConverter);
			} else {
				drawYTicks(gc, yConverter, yAxis);
			}
		}  
		drawYUnitLabels(gc, RTLabels.LABEL_HISTOGRAM_YAXIS);

		// Outline the plot area
		gc.setForeground(colours.getAxisColour());
		gc.drawRectangle(plot.getPlotLeft(), plot.getPlotTop(),
				plot.getPlotWidth(), plot.getPlotHeight());

	}

	@Override
	protected void drawPlot(GC gc, Device display) {

		// The canvas size is read on each paint, so plot dimensions follow resizing.
		width = canvas.getBounds().width;
		height = canvas.getBounds().height;

		if (dataSet == null) {
			warnAboutEmptyData(gc);
			return;
		}

		if (colours == null) {
			colours = new Colours(display);
		} else {
			colours.refreshDevice(display);
		}
		if (!converters.isEmpty()) {

			plot = new PlotDimensions(width, height);
			calculateOffsets(gc);
			drawBackground(gc, display);
			drawTitle(gc, display);
			// Must precede calculateBottomOffset and prepareBarData, which both read twoddata.
			initTwoData();

			calculateBottomOffset(gc);
			// Converter limits have to be current before prepareBarData turns counts into pixel
			// rows.
			updateConverterLimits();
			prepareBarData();
			drawLabelsAndAxes(gc, display);
			drawDataPoints(gc, display);
			drawLegend(gc, display);
		} else {
			warnAboutEmptyData(gc);
		}
		// Clears the legend-position flag on every converter after each paint, whether or not data
		// was drawn.
		Iterator<PointConverter> conv = converters.values().iterator();
		while(conv.hasNext()) {
			PointConverter converter = conv.next();
			converter.setCalculateLegendPosition(false);
		}
	}

	/**
	 * Without data points or prepared bars only the unit label is drawn; bar i belongs to data point i. Text is
	 * rotated, so its height is the horizontal extent. x centres the label on the bar, and y ends
	 * it one text width below the plot bottom.
	 */
	protected void drawXTicks(GC gc) {
		BarData[] dataPoints = twoddata.getDataPoints();
		if (dataPoints == null || dataPoints.length == 0 || bars == null) {
			drawXUnitLabel(gc, MIN_BAR_SPACE);
			return;
		}
		// Measuring the first label up front keeps labelDimensions non-null for the unit-label
		// offset even when every bar slot is null.
		Point labelDimensions = gc.textExtent(dataPoints[0].formatX());
		int bottom = plot.getPlotBottom();
		for (int i=0;i<bars.length;i++) {
			if (bars[i] != null) {
				String tickLabel = dataPoints[i].formatX();
				labelDimensions = gc.textExtent(tickLabel);
				// For a 30-pixel bar at x 100 and text 12 pixels high, x = 100 + (30 - 12)/2 =
				// 109.
				int x = bars[i].x + (bars[i].width -labelDimensions.y)/2;
				int y =  bottom + labelDimensions.x;
				drawForwardRotatedText(gc,tickLabel,x,y);			
			}
		}
		// The unit label offset uses the height of the last label measured.
		drawXUnitLabel(gc, MIN_BAR_SPACE + labelDimensions.y);		
	}

	/**
	 * One tick per decade, starting at yMinValue and multiplying by 10, so ticks sit on section
	 * lower edges; with minimum 1 and three sections they read 1.0, 10.0 and 100.0.
	 */
	@Override
	protected void drawLogarithmicYTicks(GC gc, LogarithmicYPositionConverter yConverter) {
		int nTicks = yConverter.nSections;
		double value = yConverter.yMinValue;
		for(int i = 0; i < nTicks; i ++) {
			int position = yConverter.convertToPosition(value);
			drawYTick(gc, position, Double.toString(value)); 
			value *= 10;
		}
	}

	@Override
	protected void drawYTicks(GC gc, YPositionConverter yConverter,
			DataAxis yAxis) {

		// Y labels & base lines
		double minYValue = yConverter.convertToValue(plot.getPlotBottom());
		double maxYValue = yConverter.convertToValue(plot.getPlotTop());
		// work out the space between the labels and base lines
		double yValueRange = maxYValue - minYValue;

		// The first tick is the smallest multiple of tickRange at or above the bottom value; a
		// range of 0 to 47 with spacing 10 gives ticks at 0, 10, 20, 30 and 40.
		double tickRange = calculateTickWidthValue(yValueRange,
				minimumYTicks, maximumYTicks);

		double firstTickValue;
		if (tickRange != 0) {
			firstTickValue = Math.ceil(minYValue / tickRange) * tickRange;
		} else {
			firstTickValue = minYValue;
		}

		double currentTickValue = firstTickValue;

		// normalise negative zero
		if (currentTickValue == -0.0) {
			currentTickValue = 0.0;
		}

		double tickCount = 0;

		int fractionDigits = getFractionDigits(tickRange);

		// The do-while draws at least one tick even when the visible range is empty.
		do {

			int currentTickPosition = yConverter
					.convertToPosition(currentTickValue);

			String currentTickLabel = yAxis.formatUnconverted(
					currentTickValue, fractionDigits);

			drawYTick(gc, currentTickPosition, currentTickLabel);

			tickCount++;
			currentTickValue = firstTickValue + (tickRange * tickCount);

		} while (currentTickValue < maxYValue);
	}

	/**
	 * Draw the label at the bottom of the plot
	 */
	@Override
	protected void drawXUnitLabel(GC gc, int numberLabelHeight) {
		// The label is centred on the plot width and drawn at the border inset from the canvas
		// bottom; the numberLabelHeight argument plays no part in placement.
		String xUnitLabel = getAxisLabel(MessageFormat.format(RTLabels.LABEL_HISTOGRAM_XAXIS, twoddata.getLabel()), 
				twoddata.getUnits());

		Point textSize = gc.textExtent(xUnitLabel);

		int unitLabelXPosition = plot.getPlotLeft() + plot.getPlotWidth() / 2
		- textSize.x / 2;

		int unitLabelYPosition = height - plot.getBorder();

		gc.drawString(xUnitLabel, unitLabelXPosition, unitLabelYPosition);
	}

	/**
	 * Returns the comment of the first bar containing the point; null slots never match, and null
	 * comes back when nothing is hit or no bars exist.
	 */
	@Override
	public String getDescription(final Point eventLocation) {
		if(bars != null) {
			for (int i=0;i<bars.length;i++) {
				if (bars[i] != null && bars[i].contains(eventLocation)) {
					return twoddata.getDataPoint(i).getComment();
				}
			}
			return null;
		}
		return null;
	}


	@Override
	protected void initialisePlot(List<Data> dataSet, OutputProperties outputProperties) {
		super.initialisePlot(dataSet, outputProperties);
	}


	/**
	 * Keeps the last HistogramData found; if the set holds none, twoddata keeps its value from an
	 * earlier paint.
	 */
	private void initTwoData() {

		if (dataSet == null) {
			return;
		}
		Iterator<Data> iterator = dataSet.iterator();
		while (iterator.hasNext()) {
			Data data = iterator.next();
			if (data != null && data instanceof HistogramData) {
				twoddata = (HistogramData) data;
			}
		}
	}

	private void prepareBarData() {

		if (twoddata == null) {
			return;
		}

		DataPoint[] dataPoints = twoddata.getDataPoints();
		if (dataPoints == null || dataPoints.length == 0) {
			bars = null;
			return;
		}
		
		// With omitEmpty, only buckets with a non-zero count take up width.
		int nDataPoints = dataPoints.length;
		boolean omitEmpty = RTViewController.getInstance().getSessionPreferences().omitEmptyBuckets();
		if(omitEmpty) {
			nDataPoints = 0;
			for(int i = 0; i < dataPoints.length; i++) {
				if(dataPoints[i].getY() != 0) {
					nDataPoints++;
				}
			}
		}
		
		PointConverter converter = getConverter(twoddata);

		// The width left after the gaps is shared among visible bars and then clamped; a 400-pixel
		// plot with 10 visible buckets gives (400 - 45)/10 = 35, clamped to 30.
		int plotAvailable = plot.getPlotWidth() - (nDataPoints - 1) * MIN_BAR_SPACE;
		// When every bucket is omitted, nDataPoints is 0 and the width falls back to the minimum
		// instead of dividing by zero.
		int barWidth = nDataPoints > 0 ? plotAvailable / nDataPoints : MIN_BAR_WIDTH;
		
		if (barWidth < MIN_BAR_WIDTH) {
			barWidth = MIN_BAR_WIDTH;
		}
		if (barWidth > MAX_BAR_WIDTH) {
			barWidth = MAX_BAR_WIDTH;
		}
		
		int left = plot.getPlotLeft();

		// One slot per data point, not per drawn bar, so indices line up with data points for tick
		// labels and descriptions.
		bars = new Rectangle[dataPoints.length];		
		for (int i=0 ; i < dataPoints.length; i++) {
			if(omitEmpty && dataPoints[i].getY() == 0) {
				bars[i] = null;
			} else {
				Point point = converter.convertToPoint(dataPoints[i]);
				// Each bar starts at the converted y of its count and reaches down to the plot
				// bottom; only drawn bars advance left, so omitted buckets leave no gap.
				bars[i] = new Rectangle(
						left, 
						point.y,
						barWidth, 
						Math.abs(plot.getPlotBottom()-point.y));
				
				left += barWidth+MIN_BAR_SPACE;
			}
		}
	}

	/**
	 * All four axis-limit setters return false and resetAxes does nothing, so this displayer takes
	 * no axis-limit changes.
	 */
	public boolean setMinimumX(Point point) {
		return false;
	}

	public boolean setMinimumY(Point point) {
		return false;
	}

	public boolean setMaximumX(Point point) {
		return false;
	}

	public boolean setMaximumY(Point point) {
		return false;
	}

	public void resetAxes() {
	}

	/**
	 * A new provider on each call, holding no selection and ignoring listeners.
	 */
	public ISelectionProvider getSelectionProvider() {
		return new ISelectionProvider() {
			public void setSelection(ISelection arg0) {
			}
			public void removeSelectionChangedListener(ISelectionChangedListener arg0) {
			}
			public ISelection getSelection() {
				return null;
			}
			public void addSelectionChangedListener(ISelectionChangedListener arg0) {
			}
		};
	}

	@Override
	protected void setLabel() {
		RTViewRegistry registry = RTViewRegistry.getInstance();		
		RTView view = registry.getActiveView();
		if(view instanceof RTCompositeView) {
			// get the label of the default (selected) view 
			title = ((RTCompositeView)view).getPrimaryView().getTitle();
		} else {
			title = view.getTitle();
		}
	}
}
