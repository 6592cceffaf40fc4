package com.ibm.java.diagnostics.healthcenter.rt.displayers;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.colours.Colours;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LineWrapper;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.PlotDimensions;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.PointConverter;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.XPositionConverter;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter;
import com.ibm.java.diagnostics.healthcenter.rt.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotData;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("restriction")
public class LogarithmicLinePlotDisplayer extends LinePlotDisplayer {
	
	private static final int PREFERRED_MAXIMUM_TICKS = 9;
	private static final int PREFERRED_MINIMUM_TICKS = 3;
	protected boolean logarithmic;
	
	/**
	 * Picks a tick spacing of the form 1, 2 or 5 times a power of ten, so that valueRange divided
	 * by the spacing falls between the minimum and maximum line counts. For example, a range of 47
	 * with min 3 and max 9 gives unit 10, then a spacing of 5, which is 9.4 lines, so it is
	 * doubled back to 10, giving 4.7 lines.
	 */
	protected static double calculateTickWidthValue(double valueRange, double minimumNumberOfLines, double maximumNumberOfLines) {
		// The maximum number of lines may not actually be achievable
		// (consider minX = 0; maxX = 1; minLines = 2; maxLines = 3). The following 
		// selection of maxLines should make sure that the system will cope.
		maximumNumberOfLines = Math.max(minimumNumberOfLines + 1D, maximumNumberOfLines);

		// A negative range, as when the top converts to a smaller value than the bottom, is
		// measured by its size only. A range of zero skips both unit searches and stays at unit 1,
		// and the minimum-lines loop below then keeps shrinking the spacing toward zero.
		valueRange = Math.abs(valueRange);
		double unit = 1.0D;
		// For ranges over 10 the unit grows to the first power of ten at least a tenth of the
		// range, then steps down one decade if two units would pass the whole range.
		if(valueRange > 10) {
			while((unit / valueRange) < 0.1D)
				unit = unit*10;
			if((2.0D*unit) > valueRange)
				unit = unit / 10;
		}
		else if(valueRange > 0) {
			// For ranges up to 10 the unit shrinks to the first power of ten no more than a tenth
			// of the range, then steps back up one decade if two units would exceed it.
			while((unit / valueRange) > 0.1D)
				unit = unit / 10;
			if((2.0D*unit) > valueRange)
				unit = unit * 10;
		}
		
		double tickRange = unit;
		// Each pass tries half the spacing, and if that is still too coarse it goes on to a fifth
		// of the spacing. The spacing therefore moves 10, 5, 2, 1, and so on.
		while((valueRange / tickRange) < minimumNumberOfLines) {
			tickRange = tickRange / 2.0D;
			if((valueRange / tickRange) < minimumNumberOfLines) {
				tickRange = tickRange * 2.0D / 5.0D;
			}
		}
		
		// This mirrors the loop above: it tries double the spacing, then five times it, so the
		// spacing moves 1, 2, 5, 10, and so on. The lower bound on maximumNumberOfLines above
		// keeps the two loops from fighting over a range neither can meet.
		while((valueRange / tickRange) > maximumNumberOfLines) {
			tickRange = tickRange * 2.0D;
			if(Math.abs(valueRange / tickRange) > maximumNumberOfLines) {
				tickRange = (tickRange / 2.0D) * 5.0D;
			}
		}
		
		return tickRange;
	}
	
	protected double maximumXTicks = 8.0D;
	protected double maximumYTicks = PREFERRED_MAXIMUM_TICKS;
	protected double minimumXTicks = 3.0D;
	protected double minimumYTicks = PREFERRED_MINIMUM_TICKS;
	private PlotData[] twoddataArr;
	protected String xLabelUnits;
	protected String yLabelUnits;
	
	public LogarithmicLinePlotDisplayer() {
		logarithmic = false;
	}
	
	public LogarithmicLinePlotDisplayer(boolean logarithmic) {
		this.logarithmic = logarithmic;
	}
	
	/**
	 * Sets the plot's left offset wide enough for the widest Y tick label, plus the rotated unit
	 * label and padding. It must run before the later converter refresh so the plot area reflects
	 * this width.
	 */
	private void calculateNumberLabelsWidth(GC gc) {
		int widestLabel = 0;
		
		int index = 0;
		
		if(logarithmic) {
			int i = 0;
			for(DataAxis yAxis: converters.keySet()) {
				PointConverter pc = converters.get(yAxis);
				if(pc.getYConverter() instanceof LogarithmicYPositionConverter) {
					LogarithmicYPositionConverter yConverter = (LogarithmicYPositionConverter)pc.getYConverter();
					
					int plotTop = plot.getPlotTop();
					int plotBottom = plot.getPlotBottom();
					// The limits must be set first, since nSections and yMinValue on this
					// converter are read straight after.
					yConverter.updateLimits(plotBottom, plotTop);
					
					// Calculate number labels width
					int nTicks = yConverter.nSections;
					double value = yConverter.yMinValue;
					
					// This loop runs nSections+1 times, one more than drawLogarithmicYTicks draws,
					// so the measured width covers a possible extra decade. Each label is ten
					// times the last.
					for(i = 0; i < nTicks+1; i++) {
						String label = Double.toString(value);
						widestLabel = Math.max(widestLabel, gc.textExtent(label).x);
						value *= 10;
					}
				}
			}
		} else {
			for(DataAxis yAxis: converters.keySet()) {
				// Only axes of type 0 get numeric ticks, and the same check decides whether
				// drawLabelsAndAxes draws them.
				if(yAxis.getAxis().getType() == 0) {
					index++;
					YPositionConverter yConverter = converters.get(yAxis).getYConverter();
					
					/***
					 * PLEASE DON'T TAMPER WITH THIS. You will break it.
					 */
					// get the points between which the data will be plotted
					double minYValue = yConverter.convertToValue(plot.getPlotBottom());
					double maxYValue = yConverter.convertToValue(plot.getPlotTop());
					
					// get the 'range' between the top and bottom
					double yValueRange = maxYValue - minYValue;
					
					double tickRange = calculateTickWidthValue(yValueRange, minimumYTicks, maximumYTicks);
					
					// get the starting value for the ticks
					double firstTickValue;
					/* ceil: has a good visual appearance, but breaks for negative values.
					 * floor: would have a better behaviour for negative values, but would
					 * have maxYValueError greater than r otherwise take the maxYValueError away from it,
					 * ie. m = maxYValue - (minYValue % tickRange)... not sure if this helps
					 */
					firstTickValue = Math.ceil(minYValue / tickRange) * tickRange;
					
					double currentTickValue = firstTickValue;
					// The value -0.0 compares equal to 0.0, so this turns either into a plain
					// zero. That keeps the label from printing as "-0".
					if(currentTickValue == -0.0D)
						currentTickValue = 0.0D;
					
					double tickCount = 0;
					
					int fractionDigits = getFractionDigits(tickRange);
					
					// This must produce the same tick values as drawYTicks, or the measured width
					// will not fit the drawn labels. Both loops stop at the first tick at or above
					// maxYValue, so that tick is still measured.
					do {
						currentTickValue = firstTickValue + tickRange*tickCount;
						/***
						 * END WARNING
						 */
						
						String currentTickLabel = yAxis.formatUnconverted(currentTickValue, fractionDigits);
						widestLabel = Math.max(widestLabel, gc.textExtent(currentTickLabel).x);
						tickCount++;
					} while(currentTickValue < maxYValue);
				}
			}
		}
		
		// start drawing labels here
		int heightExtent = gc.textExtent("Some String").y;// N.B. height of label does not vary
		// The label height stands in for the width of the rotated Y unit label. The 5 and 10 are
		// padding, and the 10 matches the gap drawYTick leaves between label and axis.
		int numberLabelsWidth = widestLabel + heightExtent + 5 + 10;
		plot.setLeftOffset(numberLabelsWidth);
	}
	
	/**
	 * Each offset step depends on the plot bounds set by the step before it, so the converters are
	 * refreshed after every step. The label width is measured with the top offset already applied.
	 */
	protected void calculateOffsets(GC gc) {
		calculateTopOffset(gc);
		updateConverterLimits();
		
		calculateNumberLabelsWidth(gc);
		updateConverterLimits();
		
		calculateBottomOffset(gc);
		updateConverterLimits();
	}
	
	private void calculateTopOffset(GC gc) {
		int titleHeight = gc.stringExtent(title).y;
		int topOffset = titleHeight + 8;
		plot.setTopOffset(topOffset);
	}
	
	@Override
	protected YPositionConverter constructYPositionConverter() {
		YPositionConverter yConverter = null;

		if(logarithmic) {
			yConverter = new LogarithmicYPositionConverter();
		} else {
			yConverter = super.constructYPositionConverter();
		}
		return yConverter;
	}
	
	private void  correctNullLabels() {
		 if (title == null) {
			 title = ""; //$NON-NLS-1$
		 }
		 if (xlabel == null) {
			 xlabel = ""; //$NON-NLS-1$
		 }
		 if (ylabel == null) {
			 ylabel = ""; //$NON-NLS-1$
		 }
	 }
	
	protected void drawBackground(GC gc, Device display) {
		if (colours == null) {
			 colours = new Colours(display);
		} else {
			 colours.refreshDevice(display);
		}
		gc.setBackground(colours.getBackgroundColour());
		gc.fillRectangle(0, 0, width, height);
	}
	
	private void drawCentredString(GC gc, String[] strings) {

		int totalHeight = 0;
		int spacing = 2;
		
		List<String> wrappedStrings = new ArrayList<String>(strings.length);

		// build the final list of strings, taking account of the wrap
		// and calculate the height of the block of text that will be drawn
		for (String string : strings) {
			if (string == null)
				continue;

			Point extent = gc.textExtent(string);

			// Text wider than the canvas is broken into lines that fit. Every line, wrapped or
			// not, adds its height plus spacing to the block height.
			if (extent.x > width) {
				LineWrapper wrapper = new LineWrapper(string, gc);
				List<String> bits = wrapper.wrap(width);
				for (Iterator<String> it = bits.iterator(); it.hasNext();) {
					String bit = it.next();
					wrappedStrings.add(bit);
					totalHeight += gc.textExtent(bit).y + spacing;
				}
			} else {
				wrappedStrings.add(string);
				totalHeight += extent.y + spacing;
			}
		}

		// The block starts a whole block height above the vertical centre, not half of it, so the
		// text sits above the middle.
		int currentYPosition = height / 2 - totalHeight;

		// now draw the wrapped text
		for (String string : wrappedStrings) {
			Point extent = gc.textExtent(string);
			int textHeight = extent.y + 2;
			int noDataMessageWidth = extent.x;
			gc.drawString(string, width / 2 - noDataMessageWidth / 2, currentYPosition);
			currentYPosition += textHeight + spacing;
		}
	}
	
	protected void drawDataPoints(GC gc, Device display) {

		gc.setClipping(plot.getPlotLeft(), plot.getPlotTop(), plot.getPlotWidth(),
				plot.getPlotHeight());
		gc.setLineWidth(linePlotPreferencesHelper.getLineThickness());

		if(twoddataArr != null) {
			int top = plot.getPlotTop();
			int bottom = plot.getPlotBottom();
			// The plot height is split evenly among the data sets, with a 5-pixel gap each, and
			// the sub-plots stack upward from the bottom. With a 400-pixel plot and 3 sets, each
			// band is 128 pixels.
			int dim = (bottom - top)/twoddataArr.length - 5;
			for (int i = 0; i < twoddataArr.length; i++) {
				PlotData  twoddata = twoddataArr[i];
				PointConverter converter = getConverter(twoddata);
				
				// copy the converters and create a new one
				// so we can draw the graph in a sub-section
				YPositionConverter oldConverter = converter.getYConverter();
				YPositionConverter tempYConverter = constructYPositionConverter();
				
				// Each data set is scaled inside its own band by a fresh converter. The shared
				// converter's original Y converter is put back at the end of the type-0 branch.
				tempYConverter.updateLabelsAndAxes(null, twoddata);
				
				converter.setYConverter(tempYConverter);
				converter.getYConverter().updateLimits(bottom, bottom - dim);
				
				// calculate the skip size to use
				if(plot.getPlotHeight() != 0 && plot.getPlotWidth() * plot.getPlotHeight() / 20 != 0) {
					// Over roughly one point per 20 square pixels of plot, the sampling step grows
					// with the point count. It never drops below the current frequency. Both
					// checks keep the integer division from being by zero when width times height
					// is under 20.
					converter.setSamplingFrequency(Math.max(converter
							.getSamplingFrequency(), twoddata.getDataPoints().length
							/ (plot.getPlotWidth() * plot.getPlotHeight() / 20)));
				}
				
				int type = twoddata.getYAxis().getAxis().getType();
				
				if(type == 0) {
					
					DataPointBuilder[] dataPoints = twoddata.getDataPoints();
						
					if (dataPoints.length > 0) {
						
						Map<DataPointBuilder, Point> map = preparePoints(dataPoints, converter);
						// Every band except the lowest gets an axis-coloured line along its base
						// to separate it from the band below.
						if(i > 0) {
							gc.setForeground(colours.getAxisColour());
							gc.drawLine(plot.getPlotLeft(), bottom, plot.getPlotRight(), bottom);
						}
						// Points are drawn as small circles with a drop line to the band's base.
						// preparePoints has already reduced them to one per pixel column.
						for(Map.Entry<DataPointBuilder, Point> e: map.entrySet()) {
							PlotDataPointImpl dataPoint = (PlotDataPointImpl)e.getKey();
							ThreadData td = dataPoint.getThreadData();
							gc.setForeground(td.getColor(gc.getDevice()));
							gc.setAlpha(255);
							Point point = e.getValue();
							
							gc.drawOval(point.x - 2, point.y - 2,  4, 4);
							gc.drawLine(point.x, point.y + 2, point.x, bottom);
							
						}
					}
					
					// Outliers from the active view are drawn only in the lowest band, with the
					// first data set's temporary converter. They are numbered from outliers.length
					// down to 1, so index 0 gets label 1 and is drawn last, on top.
					if(i == 0) {
						// draw the outliers
						RTViewRegistry registry = RTViewRegistry.getInstance();
						RTView view = registry.getActiveView();
						DataPointBuilder[] outliers = view.getOutliers();
						if(outliers != null) {
							int outlierId = outliers.length;
							for(int j = outliers.length - 1; j >= 0; j--) {
								Point point = converter.convertToPoint(outliers[j]);
								ThreadData td = ((PlotDataPointImpl)outliers[j]).getThreadData();
								
								
								// Draw an oval filled with the background colour and outlined in the thread's colour
								Color backColor = gc.getBackground();
								gc.setForeground(backColor);
								gc.setAlpha(255);
								gc.fillOval(point.x - 10, point.y - 10, 20, 20);
								gc.setForeground(td.getColor(gc.getDevice()));
								gc.setAlpha(255);
								gc.drawOval(point.x - 10, point.y - 10, 20, 20);
								
								// Draw the index of the outlier inside the oval
								String outlierIdStr = Integer.toString(outlierId--);
								Point p = gc.textExtent(outlierIdStr);
								gc.drawText(outlierIdStr, point.x - (p.x / 2), point.y - (p.y / 2));
								
							}
						}
					}
					
					converter.setYConverter(oldConverter);
					bottom = bottom - dim;
				}
			}
		}
	}
	
	/**
	 * This sorts arr in place by x and then y. For each run of points that land on the same pixel
	 * column, it keeps only the one with the smallest screen y, which is the highest on screen. An
	 * empty array throws here, so callers check the length first.
	 */
	private Map<DataPointBuilder, Point> preparePoints(DataPointBuilder[] arr, PointConverter converter) {
		Arrays.sort(arr, new Comparator<DataPointBuilder>() {

			@Override
			public int compare(DataPointBuilder o1, DataPointBuilder o2) {
				double x1 = o1.getRawX();
				double y1 = o1.getRawY();
				double x2 = o2.getRawX();
				double y2 = o2.getRawY();
				if(x1 == x2) {
					return Double.compare(y1, y2);
				} else {
					return Double.compare(x1, x2);
				}
			}
			
		});

		Point[] points = new Point[arr.length];
		for(int i = 0; i < points.length; i++) {
			points[i] = converter.convertToPoint(arr[i]);
		}
		
		int lastPoint = 0;
		HashMap<DataPointBuilder, Point> map = new HashMap<DataPointBuilder, Point>();
		for(int i = 0; i < points.length; i++) {
			// The comparison is against the current best in the run, not the previous point.
			// Leaving the run stores that best before starting the next one.
			if(points[lastPoint].x == points[i].x) {
				if(points[lastPoint].y > points[i].y) {
					lastPoint = i;
				}
			} else {
				map.put(arr[lastPoint], points[lastPoint]);
				lastPoint = i;
			}
		}
		
		// The final run is never followed by a differing column, so it is stored here.
		map.put(arr[lastPoint], points[lastPoint]);
		
		return map;
	}
	
	/**
	 * Draws a tick line in the current foreground colour, but only over pixels that still hold the
	 * background value. Data already drawn along the line is left showing through.
	 */
	private void drawHorizontalBackGroundLine(GC gc, int currentTickYPosition, 
			int lineStart, int lineEnd) {
		/******
		 *  Copy the area that will be drawn into to check the existing 
		 *  colours. This ain't cheap so could probably do with optimising
		 *  at some point.
		 */
		// 1. Get the background pixel value from a temporary 1x1 image.
		Image topCorner = new Image(gc.getDevice(), 1, 1);
		// A new 1x1 image is unpainted, so its pixel is taken to be the background value to match
		// against.
		int backgroundPixelColour = topCorner.getImageData().getPixel(0, 0);
		topCorner.dispose();
		
		// 2. copy the area that will be drawn in to.
		Image lineArea = new Image(gc.getDevice(), lineEnd - lineStart, 1);
		gc.copyArea(lineArea, lineStart, currentTickYPosition);
		
		// 3. look for background pixels in the line, and draw over them
		ImageData bufferData = lineArea.getImageData();
		for(int x = 0; x < lineArea.getBounds().width; x++) {
			if(bufferData.getPixel(x, 0) == backgroundPixelColour) {
				gc.drawPoint(lineStart + x, currentTickYPosition);
			}
		}
		
		lineArea.dispose();
	}
	
	protected void drawLabelsAndAxes(GC gc, Device display) {
		if(twoddataArr == null) {
			return;
		}
		
		// Draw labels and axes for 2d data
		int leftXPosition = plot.getPlotLeft();
		int rightXPosition = plot.getPlotRight();

		// get the width of the space available to draw ticks in
		//   get the value ranges (the difference between the maximumn and minimum values)
		//   get the tick range (the width between the ticks)
		double minXValue = xConverter.convertToValue(leftXPosition);
		double maxXValue = xConverter.convertToValue(rightXPosition);

		double xValueRange = maxXValue - minXValue;
		double xTickRange = calculateTickWidthValue(xValueRange, minimumXTicks, maximumXTicks);
		
		for(int i = 0; i < twoddataArr.length; i++) {
			// The vertical grid is switched on once any data set has more than one point. It is
			// never switched off here.
			if(twoddataArr[i].getDataPoints().length > 1) {
				drawVerticalGrid = true;
			}
		}
		
		// draw the axes
		drawXTicks(gc, minXValue, maxXValue, xTickRange, 0);
		
		// Only the first data set's axis type and converter decide which Y tick style is drawn for
		// all bands.
		YDataAxis yAxis = twoddataArr[0].getYAxis();
		if(yAxis.getAxis().getType() == 0) {
			YPositionConverter yConverter = converters.get(yAxis).getYConverter();
			if(logarithmic) {
				drawLogarithmicYTicks(gc, (LogarithmicYPositionConverter)yConverter);
			} else {
				drawYTicks(gc, yConverter, yAxis);
			}
		}

		drawYUnitLabels(gc, getAxisLabel(RTLabels.LABEL_PLOTVIEW_YAXIS, yLabelUnits));
		
		gc.setForeground(colours.getAxisColour());
		gc.drawRectangle(plot.getPlotLeft(), plot.getPlotTop(), plot.getPlotWidth(), plot.getPlotHeight());
	}
	
	protected void drawLogarithmicYTicks(GC gc, LogarithmicYPositionConverter baseConverter) {
		int nPlots = 1;
		if(twoddataArr != null) {
			nPlots = twoddataArr.length;
		}
		
		int plotTop = plot.getPlotTop();
		int plotBottom = plot.getPlotBottom();
		// The bands here must use the same height and 5-pixel gap as drawDataPoints so the labels
		// line up with the plotted bands.
		int dim = (plotBottom - plotTop)/nPlots - 5;
		for(int p = 0; p < nPlots; p++) {
			LogarithmicYPositionConverter yConverter = new LogarithmicYPositionConverter();
			yConverter.updateLabelsAndAxes(null, twoddataArr[p]);
			
			yConverter.updateLimits(plotBottom, plotBottom - dim);
			
			// Draw labels
			int nTicks = yConverter.nSections;
			double value = yConverter.yMinValue;
			
			// Draws nSections labels, one per decade from yMinValue, so each label is ten times
			// the one below it.
			for(int i = 0; i < nTicks; i++) {
				int currentTickPosition = yConverter.convertToPosition(value);
				drawYTick(gc, currentTickPosition, Double.toString(value));
				value *= 10;
			}
			plotBottom -= dim;
		}
	}
	
	protected void drawPlot(GC gc, Device display) {
		// obtain the canvas size
		width = canvas.getBounds().width;
		height = canvas.getBounds().height;
		
		if (dataSet != null) {
			if (colours == null) {
				colours = new Colours(display);
			} else {
				colours.refreshDevice(display);
			}
			// An empty converter map means no data set was registered in initialisePlot, so only
			// the warning text is drawn.
			if (!converters.isEmpty()) { //if there is data
				// calculate top, bottom, left, and right
				plot = new PlotDimensions(width, height);

				// The order matters. Offsets fix the plot area, and processData fills twoddataArr,
				// which both of the drawing steps after it read.
				calculateOffsets(gc);
				drawBackground(gc, display);
				drawTitle(gc, display);
				processData();
				drawLabelsAndAxes(gc, display);
				drawDataPoints(gc, display);
			} else { //no data to draw, so show an error
				warnAboutEmptyData(gc);
			}
			
			
			Iterator<PointConverter> conv = converters.values().iterator();
			while (conv.hasNext()) {
				PointConverter converter = conv.next();
				converter.setCalculateLegendPosition(false); 
				
			}

		} else { //no data to draw, so show an error
			warnAboutEmptyData(gc);
		}
	}

	protected void drawXUnitLabel(GC gc, int numberLabelHeight) {
		String xUnitLabel = getAxisLabel(RTLabels.LABEL_PLOTVIEW_XAXIS, xAxis.getUnits());
		
		Point textSize = gc.textExtent(xUnitLabel);
		
		int unitLabelXPosition = plot.getPlotLeft() + plot.getPlotWidth()/2 - textSize.x/2;
		int unitLabelYPosition = height - plot.getBorder();
		
		gc.drawString(xUnitLabel, unitLabelXPosition, unitLabelYPosition);
	}
	
	protected void drawYTick(GC gc, int currentTickYPosition, String currentTickLabel) {
		int lineStart = 0;
		int lineEnd = 0;
		int labelXPosition = 0;
		Point labelDimensions = gc.textExtent(currentTickLabel);

		lineStart = plot.getPlotLeft() - 10;
		lineEnd = plot.getPlotRight();
		labelXPosition = plot.getPlotLeft() - (labelDimensions.x + 10);

		int labelYPosition = currentTickYPosition - (labelDimensions.y / 2);
		
		// Keeps a label near the top edge from being pushed above the canvas.
		if (labelYPosition < 0) {
			labelYPosition = 0;
		}
		
		gc.setForeground(colours.getTicksColour());
		
		drawHorizontalBackGroundLine(gc, currentTickYPosition, lineStart, lineEnd);
		
		gc.setForeground(colours.getAxisColour());
		gc.drawText(currentTickLabel, labelXPosition, labelYPosition);
	}
	
	protected void drawYTicks(GC gc, YPositionConverter baseConverter, DataAxis yAxis) {
		if(twoddataArr == null) {
			return;
		}
		
		// draw the ticks and labels for the Y axis
		int bottom = plot.getPlotBottom();
		int dim = (bottom - plot.getPlotTop())/twoddataArr.length - 5;
		for (int i = 0; i < twoddataArr.length; i++) {
			// A fresh converter per band mirrors the banding in drawDataPoints. The tick loop
			// below must match the measuring loop in calculateNumberLabelsWidth.
			YPositionConverter yConverter = new YPositionConverter(true, true);
			yConverter.updateLimits(bottom, bottom - dim);
			yConverter.updateLabelsAndAxes(null, twoddataArr[i]);

			/***
			 * PLEASE DON'T TAMPER WITH THIS. You will break it.
			 */
			// get the points between which the data will be plotted
			double minYValue = yConverter.convertToValue(bottom);
			double maxYValue = yConverter.convertToValue(bottom - dim);
			
			// get the 'range' between the top and bottom
			double yValueRange = maxYValue - minYValue;
			
			double tickRange = calculateTickWidthValue(yValueRange, minimumYTicks, maximumYTicks);
			
			// get the starting value for the ticks
			double firstTickValue;
			// A zero spacing would make the division give NaN or infinity, so the ticks start at
			// the band minimum instead.
			if(tickRange != 0) {
				/* ceil: has a good visual appearance, but breaks for negative values.
				 * floor: would have a better behaviour for negative values, but would
				 * have maxYValueError greater than r otherwise take the maxYValueError away from it,
				 * ie. m = maxYValue - (minYValue % tickRange)... not sure if this helps
				 */
				firstTickValue = Math.ceil(minYValue / tickRange) * tickRange;
			} else {
				firstTickValue = minYValue;
			}
			
			double currentTickValue = firstTickValue;
			if(currentTickValue == -0.0D)
				currentTickValue = 0.0D;
			double tickCount = 0;
			
			int fractionDigits = getFractionDigits(tickRange);
			
			do {
				int currentTickPosition = yConverter.convertToPosition(currentTickValue);
				String currentTickLabel = yAxis.formatUnconverted(currentTickValue, fractionDigits);
				/***
				 * END WARNING
				 */
				
				drawYTick(gc, currentTickPosition, currentTickLabel);
				
				tickCount++;
				currentTickValue = firstTickValue + tickRange*tickCount;
			} while(currentTickValue < maxYValue);
			bottom = bottom - dim;
		}
	}

	protected void drawYUnitLabels(GC gc, String label) {
		int widthOfLeftLabels = 0;

		widthOfLeftLabels += gc.textExtent(label).x;
		// The rotated label is centred on the plot height. The y given is where the rotated text
		// starts, so half its length is added.
		int leftStart = plot.getPlotTop() + (plot.getPlotHeight() + widthOfLeftLabels) / 2;
		
		int x = plot.getBorder();
		int y = leftStart;
		
		drawForwardRotatedText(gc, label, x, y);
	}
	
	protected String getAxisLabel(String heading, String units) {
		return new StringBuilder(String.valueOf(heading))
			.append(" (") //$NON-NLS-1$
			.append(units)
			.append(")") //$NON-NLS-1$
			.toString();
	}

	@Override
	public String getDescription(Point eventLocation) {
		return super.getDescription(eventLocation);
	}
	
	/**
	 * The number of decimals grows with how small the tick spacing is. Spacings over 10 get 0,
	 * those over 1 get 1, and otherwise it is |log10| + 1. For example, 0.01 gives 3 and 0.5 gives
	 * 1 after rounding.
	 */
	protected int getFractionDigits(double tickRange) {
		double tickPrecision = 0.0D;
		if(tickRange > 10) {
			tickPrecision = 0D;
		}
		else if(tickRange > 1) {
			tickPrecision = 1D;
		}
		else {
			tickPrecision = Math.abs(Math.log10(tickRange));
			tickPrecision = tickPrecision + 1D;
		}
		
		int fractionDigits = (int)Math.round(tickPrecision);
		return fractionDigits;
	}

	
	@Override
	protected void initialisePlot(List<Data> dataSet, OutputProperties outputProperties) {
		super.initialisePlot(dataSet, outputProperties);
		// The tick limits are reset on every initialisation so earlier changes do not carry over.
		minimumYTicks = PREFERRED_MINIMUM_TICKS;
		maximumYTicks = PREFERRED_MAXIMUM_TICKS;
		minimumXTicks = 3.0D;
		maximumXTicks = 8.0D;
		Iterator<Data> ids;
		
		this.dataSet = dataSet;
		this.outputProperties = outputProperties;
		padPlots = linePlotPreferencesHelper.getPadPlots();
		position = linePlotPreferencesHelper.getLegendPosition();
		converters.clear();
		quadrantDensities = new int[4];
		numFieldsToPlot = 0;
		xConverter = new XPositionConverter();
		drawHorizontalGrid = false;
		TwoDimensionalData twoddata;
		Axis axis;
		StringBuffer titleBuffer = new StringBuffer();
		boolean isLastLabel;
		if (dataSet != null) {
			for (ids = dataSet.iterator(); ids.hasNext();) {
				Data data = ids.next();
				if(data instanceof TwoDimensionalData) {
					twoddata = (TwoDimensionalData) data;
					if(!data.isEmpty()) {
						// Marks the last element of dataSet, not the last non-empty
						// two-dimensional set.
						isLastLabel = !ids.hasNext();
						axis = twoddata.getYAxis().getAxis();
						// Axes of type 1 do not turn on the horizontal grid.
						if (axis.getType() != 1) {
							drawHorizontalGrid = true;
						}
						updateLabelsAndAxes(titleBuffer, outputProperties, twoddata, isLastLabel);
						numFieldsToPlot++;
					}
				}
			}
		
			setLabel();
			correctNullLabels();
		}
	}
	
	
	/**
	 * Sets the plot title from the active view.
	 */
	protected void setLabel(){
		RTViewRegistry registry = RTViewRegistry.getInstance();
		RTView view = registry.getActiveView();
		title = view.getTitle();
	}
	
	/**
	 * Collects the PlotData entries into twoddataArr, keeping their order. A null or empty dataSet
	 * leaves the previous array in place.
	 */
	private void processData() {
		if(dataSet != null && !dataSet.isEmpty()) {
			Iterator<Data> iterator = dataSet.iterator();

			
			int twoDDataCount = 0;
			while(iterator.hasNext()) {
				Data data = iterator.next();
				if(data instanceof PlotData) {
					++twoDDataCount;
				}
			}
			
			if(twoDDataCount > 0) {
				twoddataArr = new PlotData[twoDDataCount];
				iterator = dataSet.iterator();
				int i = 0;
				while(iterator.hasNext()) {
					Data data = iterator.next();
					if(data instanceof PlotData) {
						twoddataArr[i++] = (PlotData)data;
					}
				}
			} else {
				twoddataArr = null;
			}
		}
		
		if(twoddataArr != null) {
			// Units for both axis labels come from the first plot only.
			xLabelUnits = twoddataArr[0].getXAxis().getUnits();
			yLabelUnits = twoddataArr[0].getYAxis().getUnits();
		}
	}
	
	public void setLogarithmic(boolean logarithmic) {
		this.logarithmic = logarithmic;
	}
	

	protected void updateConverterLimits() { 
		Iterator<PointConverter> iter = converters.values().iterator();
		while (iter.hasNext()) {
			iter.next().refreshLimits(plot);
		}
	}

	/**
	 * Draws the string data messages, or a default message, when there is no plot data.
	 */
	protected void warnAboutEmptyData(GC gc) {
		drawBackground(gc, gc.getDevice());
		
		Color originalColor = gc.getForeground();
		gc.setForeground(colours.getGreyTextColour());

		// Each StringDataImpl value becomes one line of the message. With no dataSet, or none of
		// that type, a single default message is used instead.
		String missingDataAdvices[] = null;
		Iterator<Data> it;
		StringDataImpl stringData;
		Data data;
		int i = 0;
		boolean populated = false;
		
		if (dataSet != null) {
			int count = 0;
			for (it = dataSet.iterator(); it.hasNext();) {
				if (it.next() instanceof StringDataImpl)
					count++;
			}

			it = dataSet.iterator();
			missingDataAdvices = new String[count];

			while (it.hasNext()) {
				data = it.next();
				if (data instanceof StringDataImpl) {
					stringData = (StringDataImpl) data;
					missingDataAdvices[i++] = stringData.getValue();
					populated = true;
				}
			}
		}

		if (populated == false) {
			missingDataAdvices = new String[1];
			missingDataAdvices[0] = Messages.getString("rt.missing.data");
		}

		drawCentredString(gc, missingDataAdvices);
		gc.setForeground(originalColor);
	}
}
