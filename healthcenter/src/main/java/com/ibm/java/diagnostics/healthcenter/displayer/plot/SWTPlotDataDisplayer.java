package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MinimalDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.selection.HealthCenterSelectionProvider;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.colours.Colours;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.util.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The abstract base class for all plot data displayers using SWT. This class is
 * a holding base for common plot functionality.
 * 
 * <br/><br/>
 * The displayer uses templated method patterns to call methods on its
 * implementers. Implementers need to override the draw*(..) methods in order
 * to define how discrete data sets and an axis are drawn. Additionally, the
 * implementers must define how individual data sets are coloured by using the
 * {@link #getColour(String)} method. The combination of these will create a
 * fully functional Displayer.
 * 
 * <br/><br/>
 * Note that the plot implementation needs to take care to always override the
 * basic plot in full upon printing or saving otherwise the prior plot may not 
 * be correctly updated.
 * 
 */

public abstract class SWTPlotDataDisplayer extends DataDisplayerImpl {
	protected static final Logger TRACE = LogFactory.getTrace(LinePlotDisplayer.class);
	private static final String DRAW_PLOT_METHOD = "drawPlot";
	private static final String COULD_NOT_ROTATE_TEXT = "";
	/**
	 * The newline/line separator
	 */
	protected static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * The minimum spacing in pixels between the y axis labels
	 */
	protected static final int MINIMIM_INTER_Y_LABEL_SPACING = 10;
	/**
	 * The length of a plotted line in the legend
	 */
	protected static final int LEGEND_LINE_LENGTH = 20;
	/**
	 * Padding applied to the legend
	 */
	protected static final int LEGEND_PADDING = 10;
	/**
	 * The default height of the plot
	 */
	private static final int DEFAULT_HEIGHT = 500;
	/**
	 * The default width of the plot
	 */
	private static final int DEFAULT_WIDTH = 700;
	/**
	 * The size used when drawing a data point as an oval shape (both vertical and horizontal axis)
	 */
	protected static final int OVAL_SIZE = 3;
	protected static final String AND = Messages.getString("SWTPlotDataDisplayer.and"); //$NON-NLS-1$
	protected static final String COMMA = ", ";
	protected static final String ELLIPSIS = " ... ";
	protected static final String TITLE_SPLITTING_REGEX = AND + "|" + COMMA;
	protected static final String SPACE = " ";
	private static final String FILE_EXTENSION = ".jpg";
	private static final String WILDCARD = "*";
	protected static final String EMPTY_STRING = "";
	/**
	 * The length of a tick mark on an axis
	 */
	protected static final int TICK_LENGTH = 10;
	protected static final int EXTRA_NUMBER_SPACING = 1;
	protected static final int UNSET = -1;
	protected Colours colours = null;

	protected Canvas canvas;
	protected List<Data> dataSet = null;
	protected OutputProperties outputProperties = null;
	protected int width = 300;
	protected int height = 300;
	protected PlotDimensions plot;
	protected boolean padPlots;
	protected String xlabel = EMPTY_STRING;
	protected String ylabel = EMPTY_STRING;
	protected DataAxis xAxis;
	protected String title = EMPTY_STRING;
	protected int numFieldsToPlot = 0;
	protected boolean drawVerticalGrid = true;
	protected boolean drawHorizontalGrid = true;
	protected int[] quadrantDensities;
	protected XPositionConverter xConverter;

	private Map<Axis, Map<String, DataPoint>> pointRecord;

	protected LinePlotPreferenceHelper linePlotPreferencesHelper;
	protected int position = 0;
	protected Map<DataAxis, PointConverter> converters;

	protected Axis[] axes = new Axis[4];

	private ISelectionProvider selectionProvider;
	protected boolean useColoursForTitle = false;
	protected boolean useTransparentTitles = true;
	
	/*
	 * The preferred minimum and maximum number of ticks drawn on an axis
	 */
	private static final int PREFERRED_MINIMUM_TICKS = 3; 
	private static final int PREFERRED_MAXIMUM_TICKS = 9;
	private double minimumYTicks = PREFERRED_MINIMUM_TICKS;
	private double maximumYTicks = PREFERRED_MAXIMUM_TICKS;
	private double minimumXTicks = PREFERRED_MINIMUM_TICKS;
	private double maximumXTicks = PREFERRED_MAXIMUM_TICKS - 1;
	private String textWhenEmpty = EMPTY_STRING;
	private PlotLabelProvider labelProvider = null;
	private boolean drawLegendAbove = false;
	private boolean drawTitle = true;
	private boolean alwaysDrawLegend = false;
	protected boolean incrementalLineStyles = false;

	protected SWTPlotDataDisplayer() {
		linePlotPreferencesHelper = new LinePlotPreferenceHelper();
		converters = new TreeMap<DataAxis, PointConverter>();
		selectionProvider = new HealthCenterSelectionProvider();
		plot = new PlotDimensions(width, height);
	}

	/**
	 * Resets all per-plot state before the data is scanned: tick limits, the point record,
	 * converters, densities and the field count. Both display and save call this. The horizontal
	 * grid is switched on only if some non-binary y axis is present. Converters are created per
	 * distinct y axis inside updateLabelsAndAxes, so data sets that share a y axis share one
	 * converter.
	 */
	protected void initialisePlot(List<Data> dataSet, OutputProperties outputProperties) {
		minimumYTicks = PREFERRED_MINIMUM_TICKS;
		maximumYTicks = PREFERRED_MAXIMUM_TICKS;
		minimumXTicks = PREFERRED_MINIMUM_TICKS;
		maximumXTicks = PREFERRED_MAXIMUM_TICKS - 1;

		pointRecord = new HashMap<Axis, Map<String, DataPoint>>();
		this.dataSet = dataSet;
		this.outputProperties = outputProperties;
		padPlots = linePlotPreferencesHelper.getPadPlots();
		position = linePlotPreferencesHelper.getLegendPosition();
		converters.clear();
		quadrantDensities = new int[4];
		numFieldsToPlot = 0;
		xConverter = new XPositionConverter();
		drawHorizontalGrid = false;

		StringBuffer titleBuffer = new StringBuffer();
		if (dataSet != null) {
			Data data;
			Iterator<Data> ids = dataSet.iterator();
			while (ids.hasNext()) {
				data = ids.next();
				// Only two-dimensional data are currently supported
				if (data instanceof TwoDimensionalData) {
					TwoDimensionalData twoddata = (TwoDimensionalData) data;
					if (data.isEmpty()) {
						continue;
					}

					// This is true only when the input list has no further entries. An empty data
					// set at the end of the list therefore stops the last non-empty set from being
					// joined with AND.
					boolean isLastLabel = !ids.hasNext();
					Axis axis = twoddata.getYAxis().getAxis();
					// type 1 is a binary axis
					if (axis.getType() != 1) {
						drawHorizontalGrid = true;
					}
					
					Map<String,DataPoint> formattedValues= pointRecord.get(axis);
					if (formattedValues == null) {
						formattedValues = new TreeMap<String,DataPoint>();
						pointRecord.put(axis, formattedValues);
					}

					updateLabelsAndAxes(titleBuffer, outputProperties, twoddata, isLastLabel);
					numFieldsToPlot++;
				}
			}

			// Legend position 0 asks the converters to work out a position while the points are
			// laid out. drawPlot switches this off again after each draw.
			for (Iterator<DataAxis> iterator = converters.keySet().iterator(); iterator.hasNext();) {
				DataAxis yAxis = iterator.next();
				PointConverter converter = converters.get(yAxis);
				converter.setCalculateLegendPosition(position == 0);
			}

			correctNullLabels();
			title = titleBuffer.toString();

			// A title from the label provider replaces the title built from the data labels. A
			// null return keeps the built title.
			PlotLabelProvider labelProvider = getLabelProvider();
			if (labelProvider != null) {
				String titleOverride = labelProvider.getTitle(dataSet);
				if (titleOverride != null) {
					title = titleOverride;
				}
			}
		}
	}
	
	/**
	 * @return the label provider used when generating a plot, or null if there is none.
	 * @see #setPlotLabelProvider(PlotLabelProvider)
	 */
	public synchronized PlotLabelProvider getLabelProvider() {
		return labelProvider;
	}

	protected void adjustNumFieldsToPlot() {
		// Hook for subclasses; does nothing by default
	}
	
	/**
	 * Makes the Line Plot Displayer use incremental line styles for drawing the plot lines. In other words, line one 
	 * style 1, line two style 2, etc
	 */
	public void useIncrementalLineStyles() {
		incrementalLineStyles = true;
	}
	
	/**
	 * Sets up and initialises the plot label provider used in plot generation.
	 * @param labelProvider the label provider used for generated the plot labels.
	 * @see PlotLabelProvider
	 */
	public synchronized void setPlotLabelProvider(PlotLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * Prints this plot.
	 * 
	 * Implementation must always override the basic plot in full upon printing or 
	 * saving otherwise the prior plot may not be correctly updated.
	 * 
	 * @param printer
	 *            The printer to plot to
	 */
	public void print(Printer printer) {

		// The printer is disposed here, so callers cannot reuse it after printing.
		Image image = new Image(printer, canvas.getBounds().width, canvas.getBounds().height);
		GC gc = new GC(image);
		drawPlot(gc, printer);

		gc.dispose();
		printer.dispose();
		image.dispose();
	}

	/**
	 * This method is to be called prior to the widget or displayer being
	 * disposed and releases any colours created by the colours object.
	 * 
	 */
	public void dispose() {
		if (colours != null) {
			colours.dispose();
		}
	}

	/**
	 * Saves the plot to a file.
	 * 
	 * Implementation must always override the basic plot in full upon printing or 
	 * saving otherwise the prior plot may not be correctly updated.
	 * 
	 * @param name
	 *            The file name of the new picture File to be saved.
	 */
	@Override
	public void save(String name) {
		TRACE.entering(className, "save");
		// Re-initialises from the data last given to display, so the saved image is built from
		// fresh converter state.
		initialisePlot(dataSet, outputProperties);
		
		Display display = Display.getCurrent();
		boolean displayNeedsDisposing = false;
		boolean canvasNeedsDisposing = false;
		// Saving can run without a live UI thread, so a temporary display and an off-screen canvas
		// of the default size are created, and only these are disposed afterwards.
		if ((display == null) || (display.isDisposed())) {
			display = new Display();
			displayNeedsDisposing = true;
		}

		if ((canvas == null) || (canvas.isDisposed())) {
			Shell shell = new Shell(display);
			canvas = new Canvas(shell, SWT.NONE);
			canvasNeedsDisposing = true;
			canvas.setBounds(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		}

		Image image = new Image(display, canvas.getBounds().width, canvas.getBounds().height);
		GC gc = new GC(image);
		drawPlot(gc, display);

		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] {image.getImageData()};
		String saveName = name;
		imageLoader.save(saveName, SWT.IMAGE_JPEG);

		gc.dispose();
		image.dispose();
		// The colours are tied to this display. They are released and cleared so that the next
		// draw builds them again for whichever device it uses.
		colours.dispose();
		colours = null;

		if (displayNeedsDisposing) {
			display.dispose();
		}

		if (canvasNeedsDisposing) {
			canvas.dispose();
		}
		TRACE.exiting(className, "save");
	}
	
	@Override
	public String[] getFileSaveExtensions() {
		return new String[]{WILDCARD + FILE_EXTENSION};
	}

	/**
	 * Draws the plot outline that borders the discrete data items, followed by
	 * the data, the labels and the legend.
	 * 
	 * <br/><br/>
	 * <b>This is called to update the plot to the current state and must be
	 * the full state of the plot.</b> This is called
	 * {@link #print(Printer) printing} and
	 * {@link #save(String) saving}, among other important times.
	 * 
	 * 
	 * @param gc The graphics context
	 * @param display The underlying (SWT) device.
	 */
	protected void drawPlot(GC gc, Device display) {
		TRACE.entering(className, DRAW_PLOT_METHOD);

		// The plot always takes its size from the canvas, so the canvas must be set before
		// drawing.
		width = canvas.getBounds().width;
		height = canvas.getBounds().height;
		boolean somethingWasPlotted = (dataSet != null) && (dataSet.size() > 0);
		if (colours == null) {
			colours = new Colours(display);
		} else {
			colours.refreshDevice(display);
		}

		if (somethingWasPlotted) {
			// An empty converter map means every data set was empty or not two-dimensional, so the
			// empty-data message is shown instead.
			if (!converters.isEmpty()) {
				plot = new PlotDimensions(width, height);
				calculateWidestLabels(pointRecord);
				calculateOffsets(gc);
				drawBackground(gc, display);
				drawTitle(gc, display);
				drawLabelsAndAxes(gc, display);
				drawDataPoints(gc, display);
				drawLegend(gc, display);
			} else {
				warnAboutEmptyData(gc);
			}
			// Legend placement is worked out for one draw only; later redraws keep the stored
			// position.
			for (Iterator<PointConverter> iterator = converters.values().iterator(); iterator.hasNext();) {
				PointConverter converter = iterator.next();
				converter.setCalculateLegendPosition(false);
			}
		} else {
			warnAboutEmptyData(gc);
		}
		TRACE.exiting(className, DRAW_PLOT_METHOD);
	}

	protected abstract void calculateWidestLabels(Map<Axis, Map<String, DataPoint>> pointRecord2);

	/**
	 * To be implemented in the extending class. Maps the specified label, and
	 * returning a colour.
	 * 
	 * @param label
	 *            The label to check for
	 * @return int The colour the label will be drawn as
	 */
	protected abstract int getColour(String label);

	/**
	 * The order matters. The left and right widths are read from converter limits that already
	 * reflect the top offset, and the bottom offset then reads the x limits that reflect all the
	 * side offsets. Limits are refreshed after each offset change so that the next step sees the
	 * current plot area.
	 */
	private void calculateOffsets(GC gc) {
		calculateTopOffset(gc);
		updateConverterLimits();
		calculateLeftNumberLabelsWidth(gc);
		calculateRightNumberLabelsWidth(gc);
		updateConverterLimits();
		calculateBottomOffset(gc);
		updateConverterLimits();
	}

	/**
	 * Starts from 8 pixels, adds one text line for the title, and adds one line for each field
	 * when the legend is drawn above the plot.
	 */
	private void calculateTopOffset(GC gc) {
		int topOffset = 8;
		int titleHeight = gc.stringExtent(title).y;
		if (drawTitle) {
			topOffset += titleHeight;
		} 
		if (drawLegendAbove && (alwaysDrawLegend || numFieldsToPlot>1)) {
			topOffset += titleHeight * numFieldsToPlot;
		} 
		plot.setTopOffset(topOffset);
	}

	private void calculateRightNumberLabelsWidth(GC gc) {
		plot.setRightOffset(calculateLeftOrRightNumberLabelsWidth(gc, false));
	}

	private void calculateLeftNumberLabelsWidth(GC gc) {
		plot.setLeftOffset(calculateLeftOrRightNumberLabelsWidth(gc, true));
	}

	/**
	 * Only time-series (type 0) and discrete (type 2) axes are counted; binary axes (type 1) never
	 * reserve label space. Axes are numbered from 1 in converter key order, and odd numbers go on
	 * the left by default. The right side reserves space only when more than one labelled axis
	 * exists, so a single axis leaves a right offset of 0.
	 */
	private int calculateLeftOrRightNumberLabelsWidth(GC gc, boolean isLeft) {
		int widestLabel = 0;
		int index = 0;
		for (Iterator<DataAxis> iterator = converters.keySet().iterator(); iterator.hasNext();) {
			DataAxis yAxis = iterator.next();
			// binary axis
			if (yAxis.getAxis().getType() == 1) {
				continue;
			}
			// discrete axis
			if (yAxis.getAxis().getType() == 2) {
				index++;
				if (islabelOnLeft(index) == isLeft) {
					Map<String, DataPoint> formattedValues = pointRecord.get(yAxis.getAxis());
					for (Iterator<String> iterator2 = formattedValues.keySet().iterator(); iterator2.hasNext();) {
						String label = iterator2.next();
						widestLabel = Math.max(widestLabel, gc.textExtent(label).x);
					}
				}
			}
			// time series axis
			if (yAxis.getAxis().getType() == 0) {
				index++;
				if (islabelOnLeft(index) == isLeft) {
					YPositionConverter yConverter = converters.get(yAxis).getYConverter();
					double minYValue = yConverter.convertToValue(plot.getPlotBottom());
					double maxYValue = yConverter.convertToValue(plot.getPlotTop());
					double yValueRange = maxYValue - minYValue;
					
					double tickRange = calculateTickWidthValue(yValueRange, minimumYTicks, maximumYTicks);
					// Rounds the lowest visible value up to a whole multiple of the step. Example:
					// a minimum of 13 with a step of 5 gives a first tick at 15.
					double firstTickValue = (Math.ceil(minYValue / tickRange)) * tickRange;
					double currentTickValue = firstTickValue;
					// Normalises a negative zero, for example from ceil(-0.3) * step, so that it
					// is not formatted as "-0". Note that == also matches +0.0, so this only ever
					// writes 0.0.
					if (currentTickValue == -0.0) {
						currentTickValue = 0.0d;
					}
					
					double tickCount = 0;
					int fractionDigits = getFractionDigits(tickRange);
					// The loop is a do/while, so at least one label is measured even when the
					// range is empty.
					do {
						currentTickValue = firstTickValue + (tickRange * tickCount);
						String currentTickLabel = yAxis.formatUnconverted(currentTickValue, fractionDigits);
						widestLabel = Math.max(widestLabel, gc.textExtent(currentTickLabel).x); 
						tickCount++;
					} while (currentTickValue < maxYValue);
				}
			}
		}

		int numberLabelsWidth;
		int heightExtent = gc.textExtent("Some String").y;
		if (isLeft) {
			// Adds room for the rotated unit label (one text height), plus 5 and 10 pixels of
			// spacing.
			numberLabelsWidth = widestLabel + heightExtent + 5 + 10;
		} else {
			if (index > 1) {
				numberLabelsWidth = widestLabel + heightExtent + 5 + 10;
			} else {
				numberLabelsWidth = 0;
			}
		}
		return numberLabelsWidth;
	}

	private void warnAboutEmptyData(GC gc) {
		drawBackground(gc, gc.getDevice());
		/*
		 * There is no data to plot. Tell the user as such 
		 */
		Color originalColor = gc.getForeground();
		gc.setForeground(colours.getGreyTextColour());
		String noDataMessage = textWhenEmpty;
		if (dataSet != null) {
			Iterator<Data> iterator = dataSet.iterator();
			// The last two-dimensional entry in the list decides which x range the message
			// reports.
			XDataAxis dataAxis = null;
			while (iterator.hasNext()) {
				Data data = iterator.next();
				if (data != null && data instanceof TwoDimensionalData) {
					dataAxis = ((TwoDimensionalData) data).getXAxis();
				}
			}
			if (dataAxis != null) {
				DataPoint maxX = dataAxis.getMaximumBound();
				DataPoint minX = dataAxis.getMinimumBound();
				if (minX != null && maxX != null) {
					String maxStr = maxX.formatXWithUnits();
					String minStr = minX.formatX();
					noDataMessage = MessageFormat.format(Messages.getString("SWTPlotDataDisplayer.no.data.found.from.to"), minStr, maxStr); //$NON-NLS-1$
				} else if (minX != null) {
					String minStr = minX.formatXWithUnits();
					noDataMessage = MessageFormat.format(Messages.getString("SWTPlotDataDisplayer.no.data.found.after"), minStr); //$NON-NLS-1$
				} else if (maxX != null) {
					String maxStr = maxX.formatXWithUnits();
					noDataMessage = MessageFormat.format(Messages.getString("SWTPlotDataDisplayer.no.data.found.before"), maxStr); //$NON-NLS-1$
				}
				// The reset hint is shown only when an x axis is known.
				String resetMessage = Messages.getString("SWTPlotDataDisplayer.double.click.to.reset"); //$NON-NLS-1$
				drawCentredString(gc, noDataMessage, resetMessage);
			} else {
				// With no x axis the message is textWhenEmpty, which is empty by default.
				drawCentredString(gc, noDataMessage); 
			}
		}
		gc.setForeground(originalColor);
	}

	/**
	 * Strings wider than the canvas are wrapped. Each line is counted with 2 pixels of spacing,
	 * but the drawing loop advances by height plus spacing plus spacing again, so the lines sit
	 * further apart than the total used for the start position.
	 */
	private void drawCentredString(GC gc, String ...strings) {
		int totalHeight = 0;
		int spacing = 2;
		List<String> wrappedStrings = new ArrayList<String>(strings.length);
		for (String string : strings) {
			Point extent = gc.textExtent(string);
			
			if (extent.x > width) {
				LineWrapper wrapper = new LineWrapper(string, gc);
				List<String> bits = wrapper.wrap(width);
				wrappedStrings.addAll(bits);
				for (String bit : bits) {
					totalHeight += gc.textExtent(bit).y + spacing;
				}
			} else {
				wrappedStrings.add(string);
				totalHeight += extent.y + spacing;
			}
		}
		// Starts a full text-block height above the centre line, not half of it.
		int currentYPosition = height / 2 - totalHeight;
		for (String string : wrappedStrings) {
			Point extent = gc.textExtent(string);
			int textHeight = extent.y + spacing;
			int noDataMessageWidth = extent.x;
			
			gc.drawString(string, (width / 2) - (noDataMessageWidth / 2), currentYPosition);
			currentYPosition += textHeight + spacing;
		}
		
	}

	/**
	 * Measures the x tick labels the way drawXTicks lays them out. When neighbouring labels
	 * overlap it first reduces the maximum x tick count and restarts from the first tick. Only
	 * when the minimum is reached does it fall back to two label rows, which doubles the reserved
	 * height. The reduced maximum lasts until initialisePlot resets it.
	 */
	protected void calculateBottomOffset(GC gc) {
		// 	calculate the x axis labels required, and recalculate drawable space accordingly
		boolean recursed = false;
		double minValue = xConverter.convertToValue(plot.getPlotLeft());
		double maxValue = xConverter.convertToValue(plot.getPlotRight());
		double xValueRange = maxValue - minValue;
		double tickRange = calculateTickWidthValue(xValueRange, minimumXTicks, maximumXTicks);
		int fractionDigits = getFractionDigits(tickRange);
		int numberLabelHeight = 0;
		double firstTickValue = (Math.ceil(minValue / tickRange)) * tickRange;
		double currentTickValue = firstTickValue;
		if (currentTickValue == -0.0) {
			currentTickValue = 0.0d;
		}

		int lastLabelEndX = Integer.MIN_VALUE;
		boolean usingTwoRows = false;
		double tickCount = 0;

		do {
			// The step is recomputed on every pass so that a reduced maximum tick count takes
			// effect when the loop restarts.
			tickRange = calculateTickWidthValue(xValueRange, minimumXTicks, maximumXTicks);
			int currentTickPosition = xConverter.convertToPosition(currentTickValue);
			DataPoint tickPoint = new MinimalDataPointImpl(currentTickValue, currentTickValue, xAxis, xAxis);
			String currentTickLabel = tickPoint.formatX(fractionDigits);
			Point labelDimensions = gc.textExtent(currentTickLabel);
			numberLabelHeight = labelDimensions.y;

			int labelXPosition = currentTickPosition - (labelDimensions.x / 2);
			// A label fits only if its left edge is right of the previous label's right edge.
			// After an overlap the end is reset, so the next label is always accepted.
			if (labelXPosition > lastLabelEndX) {
				lastLabelEndX = currentTickPosition + (labelDimensions.x / 2);
			} else {
				lastLabelEndX = Integer.MIN_VALUE;
				if (reduceMaximumXTicks()) {
					currentTickValue = firstTickValue;
					tickCount = 0;
				} else {
					usingTwoRows = true;
				}
			}
			tickCount++;
			currentTickValue = firstTickValue + (tickRange * tickCount);
		} while (currentTickValue < maxValue);

		int labelHeight = numberLabelHeight;

		if (usingTwoRows) {
			numberLabelHeight += numberLabelHeight;
		}

		// recursed is never set, so the offset is always applied.
		if (!recursed) {
			plot.setBottomOffset(numberLabelHeight + labelHeight + 10);
		}
	}
	
	/**
	 * Lowers the maximum x tick count by one while it is still above the minimum. Returns false
	 * once no further reduction is possible.
	 */
	private boolean reduceMaximumXTicks() {
		if (maximumXTicks > minimumXTicks) {
			maximumXTicks--;
			return true;
		}
		return false;
	}

	private void drawBackground(GC gc, Device display) {
		gc.setBackground(colours.getBackgroundColour());
		gc.fillRectangle(0, 0, width, height);
	}

	/**
	 * Sets the data to be plotted. Implementers should generally not need to
	 * override this method but should instead override the draw*(..)
	 * methods defined by this class.
	 */
	public Object display(List<Data> dataToDisplay, OutputProperties outputProperties) {
		TRACE.entering(className, "display");
		initialisePlot(dataToDisplay, outputProperties);
		TRACE.exiting(className, "display");
		return canvas;
	}

	/**
	 * The last data set processed decides xAxis, xlabel and ylabel. The converter is looked up by
	 * y axis, and the first data set on a binary axis marks it as binary.
	 */
	protected void updateLabelsAndAxes(StringBuffer titleBuffer, OutputProperties properties, TwoDimensionalData data,
			boolean isLastLabel) {
		xAxis = data.getXAxis();
		DataAxis yAxis = data.getYAxis();
		PointConverter converter = getConverter(data);
		if (converter == null) {
			boolean isBinary = yAxis.getAxis().getType() == 1;
			YPositionConverter yConverter = constructYPositionConverter();
			converter = new PointConverter(xConverter, yConverter, quadrantDensities, isBinary);
			converters.put(yAxis, converter);
		}

		if (drawTitle) {
			updateTitle(titleBuffer, data, isLastLabel);
		}
		xlabel = xAxis.getLabel();
		ylabel = yAxis.getLabel();
		converter.updateLabelsAndAxes(properties, data);
	}

	/**
	 * This is a hook method for implementers of the displayer class. This method is called when updating the
	 * displayed lines in the plot and adds a segment to the line plot displayer's title.
	 * These segments are separated by commas, with the last one joined by "and".
	 * 
	 * @param titleBuffer
	 *            A buffer representing the current state of the title for this line plot
	 * @param data
	 *            The data currently being displayed for this line plot
	 */
	protected void updateTitle(StringBuffer titleBuffer, TwoDimensionalData data, boolean isLastLabel) {
		// Separators come before every label except the first. AND is used only when isLastLabel
		// is set.
		if (titleBuffer.length() > 0) {
			if (isLastLabel) {
				titleBuffer.append(AND);
			} else {
				titleBuffer.append(COMMA);
			}
		}
		titleBuffer.append(data.getLabel());
	}

	protected YPositionConverter constructYPositionConverter() {
		YPositionConverter yConverter = new YPositionConverter(padPlots, true);
		return yConverter;
	}

	/**
	 * Updates the converters with their upper and lower value limits based on
	 * the amount of space left for the plotting of data.
	 */
	private void updateConverterLimits() {
		Iterator<PointConverter> iter = converters.values().iterator();
		while (iter.hasNext()) {
			PointConverter converter = iter.next();
			converter.refreshLimits(plot);
		}

	}

	/**
	 * Renders the title to the plot (top, centered).
	 * @param display 
	 * 
	 * @param gc
	 *            The graphics context
	 */
	protected void drawTitle(GC gc, Device display) {
		Color startingColour = gc.getForeground();
		int startingLineStyle = gc.getLineStyle();
		int xextent = gc.stringExtent(title).x;
		int border = plot.getBorder();
		// The title is clamped to the plot width for centring.
		if (xextent > plot.getPlotWidth()) {
			xextent = plot.getPlotWidth();
		}
		int startPoint = plot.getPlotLeft() + ((plot.getPlotWidth() - xextent) / 2);

		// A long title is split on AND and COMMA and drawn piece by piece. Once a later piece
		// would pass the right edge of the plot, an ellipsis is drawn instead.
		if (useColoursForTitle || (gc.stringExtent(title).x >= plot.getPlotWidth())) {
			String[] titleBits = title.split(TITLE_SPLITTING_REGEX);
			int previousPosition = startPoint;
			for (int i = 0; i < titleBits.length; i++) {
				String section;
				if (titleBits.length == 1) {
					section = titleBits[i];
				} else if (i == titleBits.length - 2) {
					section = titleBits[i];
				} else if (i < titleBits.length - 2) {
					section = titleBits[i] + COMMA; 
				} else {
					section = AND; 
					gc.setForeground(startingColour);
					gc.drawText(section, previousPosition, border, useTransparentTitles);
					previousPosition += gc.stringExtent(section).x;
					section = titleBits[i];
				}
				int rightEdgeOfPlot = plot.getPlotLeft() + plot.getPlotWidth();
				/* If there's not enough room to draw a section linked to a data set that is not the 1st, change the last section to ellipsis */
				if (i != 0 && previousPosition + gc.stringExtent(section).x >= rightEdgeOfPlot) {
					gc.drawText(ELLIPSIS, previousPosition, border);
					break;
				}
				if (useColoursForTitle) {
					// Each piece is coloured by its own text, so pieces only match their lines
					// when the data labels contain no separator text.
					colours.adjustLineColourAndStyle(gc, titleBits[i]);
				}
				gc.drawText(section, previousPosition, border, useTransparentTitles);
				previousPosition += gc.stringExtent(section).x;
			}
		} else {
			int x = plot.getPlotLeft() + ((plot.getPlotWidth() - gc.stringExtent(title).x) / 2);
			gc.drawText(title, x, border, useTransparentTitles);
		}

		gc.setForeground(startingColour);
		gc.setLineStyle(startingLineStyle);
	}

	/**
	 * Constructs full X (horizontal) axis description. We may still alter the
	 * string when we find out how much space we have for the text.
	 * 
	 * @return String The full axis label
	 */
	protected String constructXLabel() {
		return xAxis.toString();
	}

	/**
	 * Draws a string rotated 90 degrees clockwise
	 * 
	 * @param gc -
	 *            the GC context for drawing
	 * @param text -
	 *            the text to draw
	 * @param x -
	 *            the rotated x position
	 * @param y -
	 *            the rotated y position
	 */
	protected void drawReverseRotatedText(GC gc, String text, int x, int y) {
		// Rotates the GC by 90 degrees so the text reads top to bottom, with the coordinates
		// swapped into the rotated frame. The transform is rotated back and set again before
		// leaving, and it is disposed in every case. If anything fails, the label is drawn one
		// character per line instead.
		Transform transform = new Transform(canvas.getDisplay());
		try {
			transform.rotate(90f);
			gc.setTransform(transform);
			gc.drawText(text, y, -x, useTransparentTitles);
			transform.rotate(-90f);
			gc.setTransform(transform);
		} catch (Throwable e) {
			e.printStackTrace();
			TRACE.config(MessageFormat.format(COULD_NOT_ROTATE_TEXT, e.getLocalizedMessage())); 
			drawStackedYLabel(gc, text);
		} finally {
			// ensure we always dispose
			if (transform != null)
				transform.dispose();
		}
	}

	/**
	 * Constructs full Y (vertical) axis description. We may still alter the
	 * string when we find out how much space we have for the text
	 * @param yAxis 
	 * 
	 * @return String The full axis label
	 */
	protected String constructYLabel(DataAxis yAxis) {
		return yAxis.toString();
	}

	/**
	 * If set this boolean parameter will switch off printing of the plot title.
	 * 
	 * @param b
	 *            True to draw the title, false otherwise.
	 */
	public void setDrawTitle(boolean b) {
		drawTitle = b;
	}

	/**
	 * If set to true, the plot will always draw the legend, even if there is only one data field.
	 * 
	 * @param b
	 *            True to always draw the legend, false to only draw the legend if there is more than one data field.
	 */
	public void setAlwaysDrawLegend(boolean b) {
		alwaysDrawLegend = b;
	}

	/**
	 * If set to true, the plot will draw the legend above the plot area, otherwise, it will, by default, be drawn in space
	 * on the plot.
	 * 
	 * @param b
	 *            True to always draw the legend above the plot area, false to only draw the legend on the plot.
	 */
	public void setDrawLegendAbove(boolean b) {
		drawLegendAbove = b;
	}

	/**
	 * Creates the legend of what the types of lines represent.
	 * 
	 * @param gc
	 *            The graphics context
	 */
	protected void drawLegend(GC gc, Device display) {
		// The legend needs more than one field, or the always-draw flag, and the user preference
		// must allow it.
		if (numFieldsToPlot > 1 || alwaysDrawLegend) {
			if (linePlotPreferencesHelper.getDrawLegend() == false) {
				return;
			}
			Color startingColour = gc.getForeground();
			int startingLineStyle = gc.getLineStyle();
			int currentStyle = startingLineStyle;
			gc.setLineStyle(currentStyle);
			gc.setLineWidth(linePlotPreferencesHelper.getLineThickness());

			Iterator<Data> iterator = dataSet.iterator();
			int labelIndex = -1;
			// Position 0 means automatic. It is resolved once from any converter and then stored,
			// so later draws reuse the result.
			if (position == 0 && converters.size() > 0) {
				PointConverter converter = getArbitraryConverter();
				position = converter.calculateLegendPosition();
			}
			if (dataSet != null) {

				int numLabels = numFieldsToPlot;
				while (iterator.hasNext()) {
					Data data = iterator.next();
					if (data != null && data instanceof TwoDimensionalData) {
						TwoDimensionalData twoddata = (TwoDimensionalData) data;
						if (twoddata.isEmpty()) {
							continue;
						}
						labelIndex++;
						String label = twoddata.getLabel();
						// Colour is chosen by label. Line styles advance per entry only when
						// incremental styles are on.
						colours.adjustLineColourAndStyle(gc, getColour(label));
						gc.setLineStyle(currentStyle);
						if (incrementalLineStyles) {
							currentStyle++;
						}
						drawLegendLine(gc, labelIndex, numLabels, label);
					}
				}
			}
			gc.setForeground(startingColour);
			gc.setLineStyle(startingLineStyle);
		}
	}

	private void drawLegendLine(GC gc, int labelIndex, int numLabels, String label) {
		// Above the plot, each entry takes one text line, shifted down by one when a title
		// occupies the first line. The line sample is drawn only with incremental styles.
		if (drawLegendAbove) {
			Point textExtent = gc.textExtent(label);
			// if there is a title increment the label position by one to avoid collision with the text at the top of plot
			int position = labelIndex;
			if (drawTitle) {
				position++;
			}
			//if incremental line styles are used, draw horizontal line.
			if (incrementalLineStyles) {
				gc.drawLine(plot.getPlotLeft(), plot.getBorder() + ((gc.stringExtent(label).y * position) + (int)(0.5*textExtent.y)), plot.getPlotLeft() + LEGEND_LINE_LENGTH, plot.getBorder() + ((gc.stringExtent(label).y * position) + (int)(0.5*textExtent.y)));
			}
			gc.drawText(label, plot.getPlotLeft() + LEGEND_LINE_LENGTH, plot.getBorder() + (gc.stringExtent(label).y * position), useTransparentTitles);
			return;
		}

		// Inside the plot, entries stack from the chosen corner, spaced 1.3 text heights apart. On
		// the right they run leftwards, with the text placed left of the line.
		if (!converters.isEmpty()) {
			PointConverter converter = getArbitraryConverter();
			boolean isTop = converter.legendIsTop(position);
			boolean isLeft = converter.legendIsLeft(position);

			Point textExtent = gc.textExtent(label);
			int y1;
			int yMultiplier;
			
			if (isTop) {
				y1 = plot.getPlotTop();
				yMultiplier = +1;
			} else {
				y1 = plot.getPlotBottom() - textExtent.y;
				yMultiplier = -1;
			}
			
			int x1;
			int xMultiplier;			
			if (isLeft) {
				x1 = plot.getPlotLeft();
				xMultiplier = +1;
			} else {
				x1 = plot.getPlotRight();
				xMultiplier = -1;
			}
			
			int ySpacing = (int)(1.3 * textExtent.y);
			
			x1 += (xMultiplier * LEGEND_PADDING);
			y1 += (yMultiplier * (LEGEND_PADDING + (labelIndex * ySpacing)));
			
			int lineY = y1 + ((int)(0.5*textExtent.y));
			int lineWidth = x1 + xMultiplier * LEGEND_LINE_LENGTH;
			
			gc.drawLine(x1, lineY, lineWidth, lineY);			
			int textOffset = 0;
			if (!isLeft) {
				textOffset = textExtent.x;
			}
			
			gc.drawText(label, x1 + xMultiplier * (LEGEND_LINE_LENGTH + textOffset), y1, useTransparentTitles);			
		}
	}

	/**
	 * Any converter will do here because legend position queries give the same answer for each.
	 * The map must not be empty.
	 */
	private PointConverter getArbitraryConverter() {
		return converters.values().iterator().next();
	}

	/**
	 * Returns true if the index is odd.
	 * 
	 * Default implementation of a label swapping method.
	 * 
	 * @param number
	 *            The index to be checked
	 * @return Boolean True index is odd
	 */
	protected boolean islabelOnLeft(int number) {
		// Odd one-based indices go on the left.
		if (number % 2 != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the count of distinct formatted values for the axis against the maximum x tick
	 * count, which may have been reduced during layout.
	 */
	protected final boolean isWideVariationInYValues(Axis axis) {
		
		Map<String, DataPoint> formattedValues = pointRecord.get(axis);
		if (formattedValues != null) {
			if (formattedValues.size() > this.maximumXTicks) {
				return true;
			} 
			return false;
		}
		return false;
	}	

	/**
	 * Sets null title values to the empty string ("") to avoid null pointer
	 * exceptions.
	 */
	private void correctNullLabels() {
		if (title == null) {
			title = EMPTY_STRING;
		}
		if (xlabel == null) {
			xlabel = EMPTY_STRING;
		}
		if (ylabel == null) {
			ylabel = EMPTY_STRING;
		}
	}
	
	/**
	 * Draws a string rotated 90 degrees counter clockwise
	 * 
	 * @param gc -
	 *            the GC context for drawing
	 * @param text -
	 *            the text to draw
	 * @param x -
	 *            the rotated x position
	 * @param y -
	 *            the rotated y position
	 */
	protected void drawForwardRotatedText(GC gc, String text, int x, int y) {
		Transform transform = new Transform(canvas.getDisplay());
		try {
			transform.rotate(-90f);
			gc.setTransform(transform);
			gc.drawText(text, -y, x, useTransparentTitles);
			transform.rotate(90f);
			gc.setTransform(transform);
		} catch (Throwable e) {
			e.printStackTrace();
			TRACE.config(MessageFormat.format(COULD_NOT_ROTATE_TEXT, e.getLocalizedMessage())); 
			drawStackedYLabel(gc, text);
		} finally {
			// ensure we always dispose
			if (transform != null)
				transform.dispose();
		}
	}

	/**
	 * Draws the Y label in a stacked fashion (as a the last resort, when rotating the text has failed.)
	 * 
	 * @param gc - the GC
	 * @param fullYLabel - the label
	 */
	protected final void drawStackedYLabel(GC gc, String fullYLabel) {
		// Adds a newline after every character until the first '(' is reached, so any trailing
		// unit text stays on one line.
		char[] chars = fullYLabel.toCharArray();
		StringBuffer newlabel = new StringBuffer();
		boolean breakup = true;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '(') {
				breakup = false;
			}
			newlabel.append(chars[i]);
			if (breakup) {
				newlabel.append(NEWLINE);
			}
		}
		fullYLabel = newlabel.toString();

		int numberLabelsWidth = TICK_LENGTH;
		int x = plot.getPlotLeft() - TICK_LENGTH - numberLabelsWidth;
		int y = plot.getPlotTop() + ((plot.getPlotHeight() - gc.textExtent(fullYLabel).y) / 2);

		gc.drawText(fullYLabel.toString(), x, y, useTransparentTitles);
	}

	protected PointConverter getConverter(TwoDimensionalData twoDimensionalData) {
		return converters.get(twoDimensionalData.getYAxis());
	}
	
	
	@Override
	public void initialiseDisplayer(Composite composite) {
		if (canvas == null) {
			if (composite instanceof Canvas) {
				this.canvas = (Canvas) composite;
				initialiseCanvas();
			}
		}
	}

	/**
	 * Initialises the canvas (where the plot is to be drawn) with events.
	 */
	protected abstract void initialiseCanvas();

	/**
	 * Called to draw the data points
	 * 
	 * @param gc a Graphics Context
	 * @param display a Graphics Device
	 */
	protected abstract void drawDataPoints(GC gc, Device display);
	
	/**
	 * Chooses a tick interval, derived from a power of ten, that splits the
	 * range into roughly between the preferred minimum and maximum number of
	 * ticks.
	 *
	 * @param valueRange input range
	 * @param minimumNumberOfLines preferred minimum number of lines
	 * @param maximumNumberOfLines preferred maximum number of lines
	 * @return ordinate step size
	 */
	private static double calculateTickWidthValue(double valueRange, double minimumNumberOfLines, double maximumNumberOfLines) {
		double tickRange;
		
		// The maximum is raised to at least one more than the minimum so that the shrinking and
		// growing loops can both be satisfied.
		maximumNumberOfLines = Math.max(minimumNumberOfLines + 1, maximumNumberOfLines);
		// The range is made positive so that a reversed axis (maximum below minimum) produces a
		// positive step.
		valueRange = Math.abs(valueRange);
		
		double unit = 1.0d;
		
		if (valueRange > 10) {
			// Grows the unit to at least a tenth of the range. Example: for a range of 250 the
			// unit ends at 100.
			while (unit / valueRange < 0.1) {
				unit *= 10;
			}
			// step back down a power of ten if the unit is too coarse for the range
			if (unit * 2 > valueRange) {
				unit = unit/10;
			}
		} else if (valueRange > 0) {
			// For ranges at or below 10, shrinks the unit until it is at most a tenth of the
			// range. Example: for 0.5 the unit ends at 0.01, and since 0.02 is not above 0.5, no
			// step back is taken.
			while (unit / valueRange > 0.1) {
				unit /= 10;
			}
			if (unit * 2 > valueRange) {
				unit = unit * 10;
			}
		}
 
		tickRange = unit;

		// Too few ticks: the step is halved first, and if that is still too coarse it is taken
		// down to two fifths of the step. This keeps steps on a 1, 2, 5 pattern.
		while (valueRange / tickRange < minimumNumberOfLines) {
			tickRange /= 2;
			if ((valueRange / tickRange) < minimumNumberOfLines) {
				tickRange = (tickRange * 2) / 5;
			}
		}
		// Too many ticks: the step is doubled first, and if that is still too fine it is set to
		// two and a half times the doubled value. Example: a step of 1 over a range of 30 becomes
		// 2, which still gives 15 ticks, so it becomes 5, which gives 6.
		while (valueRange / tickRange > maximumNumberOfLines) {
			tickRange *= 2;
			if ((Math.abs(valueRange / tickRange)) > maximumNumberOfLines) {
				tickRange = (tickRange / 2) * 5;
			}
		}
		return tickRange;
	}

	protected void clearClipping(GC gc) {
		gc.setClipping((Rectangle)null);
	}

	/**
	 * Binary axes get no ticks or labels. Up to four non-binary axes are recorded in axes. Axes
	 * alternate left and right, and only the first two count as primary. For discrete axes the
	 * tick step is rounded to a whole number, and a step of at least 1 is kept so that the tick
	 * loop advances.
	 */
	private void drawLabelsAndAxes(GC gc, Device display) {
		double minXValue = xConverter.convertToValue(plot.getPlotLeft());
		double maxXValue = xConverter.convertToValue(plot.getPlotRight());
		double xValueRange = maxXValue - minXValue;
		double xTickRange = calculateTickWidthValue(xValueRange, minimumXTicks, maximumXTicks);
		drawXTicks(gc, minXValue, maxXValue, xTickRange, 0);

		int yAxisCount = 0;
		List<String> leftLabels = new LinkedList<String>();
		List<String> rightLabels = new LinkedList<String>();
		axes = new Axis[4];
		for (Iterator<DataAxis> iterator = converters.keySet().iterator(); iterator.hasNext();) {
			DataAxis yAxis = iterator.next();
			if (yAxis.getAxis().getType() == 1) {
				continue;
			}
			if (yAxisCount < 4) {
				axes[yAxisCount] = yAxis.getAxis();
			}
			// Here the left side is chosen by an even zero-based count, which places the same axes
			// on the same sides as islabelOnLeft does with one-based numbering.
			boolean onLeft = yAxisCount % 2 == 0;
			boolean primary = yAxisCount < 2;

			if (onLeft) {
				leftLabels.add(yAxis.toString());
			} else {
				rightLabels.add(yAxis.toString());
			}

			// time series or discrete axis
			if (yAxis.getAxis().getType() == 0 || yAxis.getAxis().getType() == 2) {
				YPositionConverter yConverter = converters.get(yAxis).getYConverter();
				double minYValue = yConverter.convertToValue(plot.getPlotBottom());
				double maxYValue = yConverter.convertToValue(plot.getPlotTop());
				double yValueRange = maxYValue - minYValue;
				double yTickRange = calculateTickWidthValue(yValueRange, minimumYTicks, maximumYTicks);
				if (yAxis.getAxis().getType() == 2) {
					yTickRange = Math.rint(yTickRange);
					if (yTickRange == 0) {
						yTickRange = 1;
					}
				}
				drawYTimeSeriesTicks(gc, yConverter, yAxis, yTickRange, onLeft, primary);
				yAxisCount++;
			} 

		}
		drawYUnitLabels(gc, leftLabels, true);
		drawYUnitLabels(gc, rightLabels, false);

		gc.setForeground(colours.getAxisColour());
		gc.drawRectangle(plot.getPlotLeft(), plot.getPlotTop(), plot.getPlotWidth(), plot.getPlotHeight());
	}
	
	/** 
	* Draws the ticks on the X axis and populates it with a suitable label 
	* 
	* @param gc GC to paint to
	* @param minValue The minimum value on the x axis
	* @param maxValue The maximum value on the x axis
	* @param tickRange The interval between each tick on the axis
	* @param compressionFudgeFactor A value in pixels to force compression of the axis
	*/	
	protected void drawXTicks(GC gc, double minValue, double maxValue, double tickRange, int compressionFudgeFactor) {	
		
		int numberLabelHeight = 0; 
		
		double firstTickValue;
		// A zero step would divide by zero, so the first tick is the minimum itself.
		if (tickRange != 0) {
			firstTickValue = (Math.ceil(minValue / tickRange)) * tickRange;
		} else {
			firstTickValue = minValue;
		}
		
		double currentTickValue = firstTickValue;
		if (currentTickValue == -0.0) {
			currentTickValue = 0.0d;
		}

		int lastLabelEndX = Integer.MIN_VALUE;
		boolean usingTwoRows = false;
		int fractionDigits = getFractionDigits(tickRange);
		double tickCount = 0;
		do {
			int currentTickPosition = xConverter.convertToPosition(currentTickValue);
			DataPoint tickPoint = new MinimalDataPointImpl(currentTickValue, currentTickValue, xAxis, xAxis);
			String currentTickLabel = tickPoint.formatX(fractionDigits);
			gc.setForeground(colours.getTicksColour());
			if (plot.getPlotHeight() > 0) {
				drawVerticalBackGroundLine(gc, currentTickPosition, plot.getPlotTop(), plot.getPlotBottom() + TICK_LENGTH);
			}
			Point labelDimensions = gc.textExtent(currentTickLabel);
			numberLabelHeight = labelDimensions.y;

			int labelXPosition = currentTickPosition - (labelDimensions.x / 2);
			int labelYPosition = plot.getPlotBottom() + TICK_LENGTH;

			// An overlapping label is dropped to a second row rather than skipped. Afterwards the
			// end marker is reset, so the next label returns to the first row.
			if (labelXPosition > lastLabelEndX) {
				lastLabelEndX = currentTickPosition + (labelDimensions.x / 2);
			} else {
				lastLabelEndX = Integer.MIN_VALUE;
				labelYPosition += labelDimensions.y;
				usingTwoRows = true;
			}

			gc.setForeground(colours.getAxisColour());
			gc.drawText(currentTickLabel, labelXPosition, labelYPosition, useTransparentTitles);
			tickCount++;
			currentTickValue = firstTickValue + (tickRange * tickCount);
		} while (currentTickValue < maxValue);

		if (usingTwoRows) {
			numberLabelHeight += numberLabelHeight;
		}
		
		drawXUnitLabel(gc, numberLabelHeight);	
	}

	/**
	 * Draws the X axis label on the bottom centre of the plot.
	 * 
	 * @param gc The graphics context
	 * @param numberLabelHeight The height of text in the labels on the x axis
	 */	
	protected void drawXUnitLabel(GC gc, int numberLabelHeight) {
		String xUnitLabel = xAxis.toString();
		Point textSize = gc.textExtent(xUnitLabel);
		int unitLabelXPosition = plot.getPlotLeft() + (plot.getPlotWidth() / 2) - (textSize.x / 2);
		int unitLabelYPosition = height - plot.getBorder() - textSize.y;
		gc.drawString(xUnitLabel, unitLabelXPosition, unitLabelYPosition);
	}

	private void drawYTimeSeriesTicks(GC gc, YPositionConverter yConverter, DataAxis yAxis, double tickRange, boolean onLeft, boolean primary) {
		double minYValue = yConverter.convertToValue(plot.getPlotBottom());
		double maxYValue = yConverter.convertToValue(plot.getPlotTop());
		double firstTickValue;
		// A zero step keeps the tick value fixed at the minimum, so the loop ends only if that
		// minimum is already at or above the maximum.
		if (tickRange != 0) {
			firstTickValue = Math.ceil(minYValue / tickRange) * tickRange;
		} else {
			firstTickValue = minYValue;
		}
		
		double currentTickValue = firstTickValue;
		if (currentTickValue == -0.0) {
			currentTickValue = 0.0d;
		}

		double tickCount = 0;
		int fractionDigits = getFractionDigits(tickRange);
		do {
			int currentTickPosition = yConverter.convertToPosition(currentTickValue);
			String currentTickLabel = yAxis.formatUnconverted(currentTickValue, fractionDigits);
			drawYTick(gc, currentTickPosition, currentTickLabel, onLeft, primary);
			tickCount++;
			currentTickValue = firstTickValue + (tickRange * tickCount);
		} while (currentTickValue < maxYValue);
	}

	/**
	 * Turns a tick step into a number of decimal places. Steps above 10 get 0 and steps above 1
	 * get 1. Smaller steps get |log10(step)| + 1, rounded. Example: 0.05 gives 1.3 + 1, which
	 * rounds to 2. A step of exactly 1 gives 0 + 1 = 1.
	 */
	private int getFractionDigits(double tickRange) {
		double tickPrecision = 0;
		if (tickRange > 10) {
			tickPrecision = 0;
		} else if (tickRange > 1) {
			tickPrecision = 1;
		} else {
			// A step of zero gives log10 = -Infinity, so the precision becomes infinite and the
			// int cast yields Integer.MAX_VALUE.
			tickPrecision =  Math.abs(Math.log10(tickRange));
			tickPrecision++;
		}
		int fractionDigits = (int) Math.round(tickPrecision);
		return fractionDigits;
	}

	private void drawYDiscreteTicks(GC gc, DataAxis yAxis, boolean onLeft, boolean primary) {
		Map<String, DataPoint> formattedValues = pointRecord.get(yAxis.getAxis());
		for (Iterator<Map.Entry<String, DataPoint>> entryIterator = formattedValues.entrySet().iterator(); entryIterator.hasNext();) {
			Map.Entry<String, DataPoint> entry = entryIterator.next();
			DataPoint point = entry.getValue();

			YPositionConverter yConverter = converters.get(yAxis).getYConverter();
			int tickYPosition = yConverter.convertToPosition(point.getY());
			String label = entry.getKey();
			drawYTick(gc, tickYPosition, label, onLeft, primary);
		}
	}

	private void drawYTick(GC gc, int currentTickYPosition, String currentTickLabel, boolean onLeft, boolean primary) {
		int lineStart = 0;
		int lineEnd = 0;
		int labelXPosition = 0;
		Point labelDimensions = gc.textExtent(currentTickLabel);
		// Left labels on the primary axis get a full-width gridline. Secondary left axes get only
		// a short tick across the border, and right axes get a tick either side of the right edge.
		if (onLeft) {
			lineStart = plot.getPlotLeft() - TICK_LENGTH;
			if (primary) {
				lineEnd = plot.getPlotRight();
			} else {
				lineEnd = plot.getPlotLeft() + TICK_LENGTH;
			}
			labelXPosition = plot.getPlotLeft() - (labelDimensions.x + TICK_LENGTH);
		} else {
			lineStart = plot.getPlotRight() - TICK_LENGTH;
			lineEnd = plot.getPlotRight() + TICK_LENGTH;
			labelXPosition = plot.getPlotRight() + TICK_LENGTH;
		}
		int labelYPosition = currentTickYPosition - (labelDimensions.y / 2);

		if (primary && onLeft) {
			// Draw a gridline for the primary series in the plot
			gc.setForeground(colours.getTicksColour());
		} else {
			gc.setForeground(colours.getAxisColour());
		}
		drawHorizontalBackGroundLine(gc, currentTickYPosition, lineStart, lineEnd);
		gc.setForeground(colours.getAxisColour());
		gc.drawText(currentTickLabel, labelXPosition, labelYPosition, useTransparentTitles);
	}

	private void drawHorizontalBackGroundLine(GC gc, int currentTickYPosition, int lineStart, int lineEnd) {
		if (lineStart == lineEnd) {
			return;
		}
		gc.drawLine(lineStart, currentTickYPosition, lineEnd, currentTickYPosition);
	}
	
	private void drawVerticalBackGroundLine(GC gc, int currentTickXPosition, int lineStart, int lineEnd) {
		if (lineStart == lineEnd) {
			return;
		}
		gc.drawLine(currentTickXPosition, lineStart, currentTickXPosition, lineEnd);
	}

	/**
	 * Adds up the rotated label lengths of all non-binary axes. The left group starts below the
	 * vertical centre because rotated text runs upwards, and the right group starts above it.
	 * Every label on one side is drawn at the same start point.
	 */
	private void drawYUnitLabels(GC gc, List<String> labels, boolean onLeft) {

		Iterator<DataAxis> it = converters.keySet().iterator();

		int numberOfLabels = 0;
		int widthOfLeftLabels = 0;
		int widthOfRightLabels = 0;
		int heightOfRightLabels = 0;

		while (it.hasNext()) {
			DataAxis yAxis = it.next();
			String fullYLabel = constructYLabel(yAxis);
			if (xAxis != null && yAxis != null) {
				if (yAxis.getAxis().getType() == 1) {
					continue;
				}
				numberOfLabels++;
				if (islabelOnLeft(numberOfLabels)) {
					widthOfLeftLabels += gc.textExtent(fullYLabel).x;
				} else {
					Point p = gc.textExtent(fullYLabel);
					widthOfRightLabels += p.x;
					heightOfRightLabels = p.y;
				}
			}
		}

		int leftInterLabelSpacing = 0;
		int rightInterLabelSpacing = 0;

		if (numberOfLabels > 2) {
			leftInterLabelSpacing = Math.max(MINIMIM_INTER_Y_LABEL_SPACING, (plot.getPlotHeight() - widthOfLeftLabels) / 3);
			widthOfLeftLabels += leftInterLabelSpacing;
		}

		if (numberOfLabels > 3) {
			// This uses the left width, which already includes the left spacing.
			rightInterLabelSpacing = Math.max(MINIMIM_INTER_Y_LABEL_SPACING, (plot.getPlotHeight() - widthOfLeftLabels) / 3);
			widthOfRightLabels += rightInterLabelSpacing;
		}

		int leftStart = plot.getPlotTop() + ((plot.getPlotHeight() + widthOfLeftLabels) / 2);
		int rightStart = plot.getPlotTop() + ((plot.getPlotHeight() - widthOfRightLabels) / 2);

		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i);
			int x;
			int y;
			if (onLeft) {
				x = plot.getBorder();
				y = leftStart;
			} else {
				x = canvas.getBounds().width - plot.getBorder();
				y = rightStart;
			}
			if (onLeft) {
				drawForwardRotatedText(gc, label, x, y);
			} else {
				drawReverseRotatedText(gc, label, x, y);
			}
		}
	}

	/**
	 * @return The selection provider
	 */
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	/**
	 * Will draw the title sections coloured to match with the line that they represent if this is set to true.
	 * Default is false.
	 * 
	 */
	public final void setUseColouredTitles(boolean useColouredTitles) {
		useColoursForTitle = useColouredTitles;
	}	
	
	/**
	 * Will draw the title and label text with a transparent background (if set to true) or will fill
	 * the text background (if set to false).
	 * Default is true.
	 * 
	 */
	public final void setUseTransparentTitles(boolean useTransparentTitles) {
		this.useTransparentTitles = useTransparentTitles;		
	}
	
	/**
	 * Will draw this text when the SWT is displaying an empty plot.
	 * 
	 * Default is the empty string.
	 */
	public final void setTextWhenEmpty(String textWhenEmpty) {
		this.textWhenEmpty = textWhenEmpty;
	}
	
	
}
