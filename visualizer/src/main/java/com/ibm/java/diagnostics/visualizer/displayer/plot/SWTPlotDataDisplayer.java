/*
 * Turns a data set into a line plot drawn with SWT, either on a live canvas or on an off-screen
 * image for saving, printing and the clipboard. display records the data and output properties,
 * takes the size from the canvas or the save size, and calls initialisePlot. initialisePlot groups
 * the cropped tuples of every variant by Y axis and units, and each group shares one
 * PointConverter built on a single X converter. drawPlot works only from that stored state: it
 * lays out the plot area from the font and the number of tuples, gives every converter the pixel
 * limits, and draws the frame, axes, legend and lines. Each repaint and each image for save, print
 * or copy reruns drawPlot at the current width and height, using what the last display set up.
 */
package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.colours.Colours;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * Draws the tuples chosen in the output properties as a line plot with SWT: on the canvas handed in
 * through the displayer properties, or on an image when saved.
 */
public class SWTPlotDataDisplayer extends DataDisplayerImpl {
	private static final Logger TRACE = LogFactory.getTrace(SWTPlotDataDisplayer.class);

	private static final int DEFAULT_WIDTH = 800;
	private static final int DEFAULT_HEIGHT = 600;
	private static final int MARGIN = 10;
	private static final int TICK_LENGTH = 5;
	/**
	 * Counts intervals, not marks: each axis gets NUMBER_OF_TICKS + 1 ticks, at both ends and at
	 * every fifth of the span.
	 */
	private static final int NUMBER_OF_TICKS = 5;
	private static final String WILDCARD = "*"; //$NON-NLS-1$

	protected OutputProperties outputProperties;
	protected DataSet dataSet;
	protected Canvas canvas;
	protected XDataAxis xAxis;
	protected XPositionConverter xConverter;
	/** One converter per Y axis drawn; the first is labelled on the left, the second on the right. */
	protected Map<YDataAxis, PointConverter> converters = new LinkedHashMap<YDataAxis, PointConverter>();
	/**
	 * Pixel bounds of the framed plot area, recomputed by every drawPlot from the current width,
	 * height and font; the converters and drawAxes work from them.
	 */
	protected int plotLeft, plotRight, plotTop, plotBottom;
	protected LinePlotPreferenceHelper linePlotPreferencesHelper = new LinePlotPreferenceHelper();

	/** The tuples to draw, each with the variant it belongs to. */
	private final List<TupleData> tuples = new ArrayList<TupleData>();
	/**
	 * Holds at each index the variant label of the tuple at the same index in tuples, because
	 * initialisePlot appends to both lists together.
	 */
	private final List<String> tupleVariants = new ArrayList<String>();
	/**
	 * Tuples whose Y axis ID and Y units both match are given the same converter, and so share one
	 * Y scale.
	 */
	private final Map<TupleData, PointConverter> tupleConverters = new HashMap<TupleData, PointConverter>();
	/**
	 * Made on the first drawPlot, since it needs the GC's display, then only updated until dispose
	 * releases it.
	 */
	private Colours colours;
	/**
	 * Set by display and again by every paint; drawPlot and createImage use whichever set them
	 * last.
	 */
	private int width = DEFAULT_WIDTH;
	private int height = DEFAULT_HEIGHT;
	/**
	 * Held as one object because removePaintListener matches the listener it is given, and
	 * evaluating this::paint again in display could give a different object that removal would not
	 * find.
	 */
	private final PaintListener paintListener = this::paint;

	public Object display(DataSet dataSet, OutputProperties outputProperties) {
		TRACE.entering(className, DISPLAY_METHOD);
		this.dataSet = dataSet;
		this.outputProperties = outputProperties;
		Object properties = outputProperties.getDisplayerProperties(getClass().getName());
		// The displayer properties stored under this class's name carry the canvas; anything else,
		// or a disposed canvas, means the plot is drawn only on images.
		canvas = (properties instanceof Canvas && !((Canvas) properties).isDisposed()) ? (Canvas) properties : null;
		if (canvas != null) {
			Rectangle bounds = canvas.getBounds();
			// A canvas not yet laid out reports a zero size, so 800 by 600 is used until the first
			// paint reads the client area.
			width = bounds.width > 0 ? bounds.width : DEFAULT_WIDTH;
			height = bounds.height > 0 ? bounds.height : DEFAULT_HEIGHT;
			// the viewer displays again on every change: the canvas keeps one listener, not one per display
			canvas.removePaintListener(paintListener);
			canvas.addPaintListener(paintListener);
		} else {
			Integer saveWidth = outputProperties.getSaveWidth();
			Integer saveHeight = outputProperties.getSaveHeight();
			// Each dimension falls back to its default separately when the output properties give
			// no save size.
			width = saveWidth != null ? saveWidth : DEFAULT_WIDTH;
			height = saveHeight != null ? saveHeight : DEFAULT_HEIGHT;
		}
		initialisePlot(dataSet, outputProperties);
		if (canvas != null) {
			// Requests a repaint, which reaches paint, so the new tuples show without waiting for
			// the canvas to be exposed again.
			canvas.redraw();
		}
		TRACE.exiting(className, DISPLAY_METHOD);
		// Null when there is no live canvas.
		return canvas;
	}

	private void paint(PaintEvent e) {
		// Takes the client area on each repaint, so a resized canvas is drawn at its new size.
		Rectangle area = canvas.getClientArea();
		width = area.width;
		height = area.height;
		drawPlot(e.gc);
	}

	/**
	 * Collects the tuples to draw and sets up one position converter for each Y axis.
	 */
	protected void initialisePlot(DataSet dataSet, OutputProperties outputProperties) {
		// All state from the previous display is cleared first; otherwise its tuples and
		// converters would still be drawn.
		tuples.clear();
		tupleVariants.clear();
		tupleConverters.clear();
		converters.clear();
		xAxis = null;
		xConverter = createXPositionConverter();
		boolean padPlots = linePlotPreferencesHelper.getPadPlots();
		Map<String, YDataAxis> axesByID = new HashMap<String, YDataAxis>();
		Iterator ids = outputProperties.getTupleFieldsToDisplay().getAllIDsToDisplay();
		while (ids.hasNext()) {
			ID id = (ID) ids.next();
			for (Variant variant : dataSet.getVariants()) {
				TupleData tuple = variant.getTupleData(id);
				// the X and Y ranges set in the Axes view crop the plot, as they crop the report
				tuple = tuple == null ? null : tuple.getCroppedTupleData(outputProperties);
				if (tuple == null || tuple.isEmpty()) {
					continue;
				}
				// The group key joins the Y axis ID with the units chosen for this tuple, so
				// tuples share a group only when both match.
				String axisID = tuple.getYAxis().getAxis().getID() + outputProperties.getYUnits(tuple);
				YDataAxis yAxis = axesByID.get(axisID);
				if (yAxis == null) {
					yAxis = tuple.getYAxis();
					axesByID.put(axisID, yAxis);
					converters.put(yAxis, new PointConverter(xConverter, createYPositionConverter(padPlots)));
				}
				// Each tuple of the group, not only the first, is passed to the shared converter
				// below.
				PointConverter converter = converters.get(yAxis);
				converter.updateLabelsAndAxes(outputProperties, tuple);
				if (xAxis == null) {
					// The X axis of the first tuple kept serves for all X tick labels and the X
					// axis title.
					xAxis = tuple.getXAxis();
				}
				tuples.add(tuple);
				tupleVariants.add(variant.getLabel());
				tupleConverters.put(tuple, converter);
			}
		}
	}

	protected XPositionConverter createXPositionConverter() {
		return new XPositionConverter();
	}

	protected YPositionConverter createYPositionConverter(boolean padPlots) {
		return new YPositionConverter(padPlots, linePlotPreferencesHelper.getForceYAxisToStartAtZero());
	}

	/**
	 * Draws axes, tick labels, a legend of the tuple names and one line per tuple.
	 */
	protected void drawPlot(GC gc) {
		// The cast needs a GC whose device is a Display, as with a canvas or an image made on one;
		// print draws an image made on the display, so the cast holds there too.
		Display display = (Display) gc.getDevice();
		gc.setBackground(display.getSystemColor(Colours.getBackgroundColour()));
		// The background is filled before the size check below, so an area too small for a plot
		// still shows a cleared background.
		gc.fillRectangle(0, 0, width, height);
		if (colours == null) {
			colours = new Colours(display, dataSet, outputProperties);
		} else {
			colours.update(dataSet, outputProperties);
		}
		int textHeight = gc.getFontMetrics().getHeight();
		// Room for a ten-digit tick label at the left, and at the right only when a second Y group
		// is labelled there.
		int labelWidth = gc.textExtent("0000000000").x; //$NON-NLS-1$
		plotLeft = MARGIN + labelWidth;
		// For an 800 by 600 area with 15-pixel text, 70-pixel labels, two tuples and one Y group:
		// left 10+70 = 80, right 800-10-10 = 780, top 10+3*15 = 55, bottom 600-10-45 = 545.
		plotRight = width - MARGIN - (converters.size() > 1 ? labelWidth : MARGIN);
		// One text line per tuple plus one above the frame, for the legend and the Y unit labels,
		// reserved whether or not the legend is drawn.
		plotTop = MARGIN + (tuples.size() + 1) * textHeight;
		plotBottom = height - MARGIN - 3 * textHeight;
		// Too small a plot area leaves only the background, and no converter gets limits.
		if (plotRight <= plotLeft || plotBottom <= plotTop) {
			return;
		}
		for (PointConverter converter : converters.values()) {
			// Every converter gets the new pixel limits, bottom before top, before any point is
			// converted or any tick value is read.
			converter.refreshLimits(plotLeft, plotRight, plotBottom, plotTop);
		}
		gc.setForeground(display.getSystemColor(Colours.getAxisColour()));
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(1);
		gc.drawRectangle(plotLeft, plotTop, plotRight - plotLeft, plotBottom - plotTop);
		// With no tuples only the empty frame shows; returning here also keeps drawAxes from
		// reading the first element of an empty list.
		if (tuples.isEmpty()) {
			return;
		}
		drawAxes(gc, textHeight);
		int legendY = MARGIN;
		int lineThickness = linePlotPreferencesHelper.getLineThickness();
		boolean drawLegend = linePlotPreferencesHelper.getDrawLegend();
		for (int t = 0; t < tuples.size(); t++) {
			TupleData tuple = tuples.get(t);
			PointConverter converter = tupleConverters.get(tuple);
			// Colour and line style are set from the variant label and the tuple label before the
			// legend sample and the data line use them.
			colours.adjustLineColourAndStyle(gc, tupleVariants.get(t), tuple.getLabel());
			gc.setLineWidth(lineThickness);
			if (drawLegend) {
				String name = tuple.getDisplayName();
				// The variant label is appended only when there is more than one variant to tell
				// apart.
				if (dataSet.getVariants().length > 1) {
					name = name + " (" + tupleVariants.get(t) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				// A 20-pixel sample line at the middle of the text line, with the name 5 pixels
				// after its end.
				gc.drawLine(plotLeft, legendY + textHeight / 2, plotLeft + 20, legendY + textHeight / 2);
				gc.drawText(name, plotLeft + 25, legendY, true);
				legendY += textHeight;
			}
			DataPoint[] points = tuple.getDataPoints();
			// The X and Y of each point are interleaved, so points p0 and p1 become {x0, y0, x1,
			// y1}.
			int[] polyline = new int[points.length * 2];
			for (int i = 0; i < points.length; i++) {
				Point point = converter.convertToPoint(points[i]);
				polyline[2 * i] = point.x;
				polyline[2 * i + 1] = point.y;
			}
			// a zoomed plot keeps its lines inside the axes
			gc.setClipping(plotLeft, plotTop, plotRight - plotLeft + 1, plotBottom - plotTop + 1);
			if (points.length == 1) {
				// One point would give no visible polyline, so it is drawn as a 3 by 3 circle
				// around its position.
				gc.drawOval(polyline[0] - 1, polyline[1] - 1, 3, 3);
			} else {
				gc.drawPolyline(polyline);
			}
			// Clipping is reset so the next legend entry, which lies above the frame, is not cut
			// away.
			gc.setClipping((Rectangle) null);
		}
		// Restores a thin solid line after the tuples' own widths and styles.
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_SOLID);
	}

	/**
	 * Needs at least one tuple and xAxis set, which drawPlot ensures by returning early when
	 * tuples is empty.
	 */
	private void drawAxes(GC gc, int textHeight) {
		TupleData firstTuple = tuples.get(0);
		String xUnits = outputProperties.getXUnits(firstTuple);
		for (int i = 0; i <= NUMBER_OF_TICKS; i++) {
			// Multiplying before dividing puts the last tick exactly on plotRight; with left 80
			// and right 780, i = 2 gives 80 + 700*2/5 = 360.
			int x = plotLeft + (plotRight - plotLeft) * i / NUMBER_OF_TICKS;
			// Each tick label is the X converter's value at that pixel, formatted in the first
			// tuple's X units.
			String text = xAxis.formatUnconverted(xConverter.convertToValue(x), xUnits);
			gc.drawLine(x, plotBottom, x, plotBottom + TICK_LENGTH);
			int textWidth = gc.textExtent(text).x;
			gc.drawText(text, x - textWidth / 2, plotBottom + TICK_LENGTH, true);
		}
		String xLabel = xAxis.getLabel() + " (" + xUnits + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		gc.drawText(xLabel, (plotLeft + plotRight - gc.textExtent(xLabel).x) / 2, plotBottom + TICK_LENGTH + textHeight, true);

		int axisNumber = 0;
		for (Map.Entry<YDataAxis, PointConverter> entry : converters.entrySet()) {
			// Only the first two groups are labelled; lines of any further group are still drawn,
			// without a scale.
			if (axisNumber > 1) {
				break;
			}
			YDataAxis yAxis = entry.getKey();
			YPositionConverter yConverter = entry.getValue().getYConverter();
			String yUnits = unitsOf(entry.getValue());
			boolean left = axisNumber == 0;
			int axisX = left ? plotLeft : plotRight;
			for (int i = 0; i <= NUMBER_OF_TICKS; i++) {
				// Ticks run from the bottom upwards, so i = 0 is on plotBottom and i =
				// NUMBER_OF_TICKS on plotTop.
				int y = plotBottom - (plotBottom - plotTop) * i / NUMBER_OF_TICKS;
				String text = yAxis.formatUnconverted(yConverter.convertToValue(y), yUnits);
				int textWidth = gc.textExtent(text).x;
				gc.drawLine(axisX - (left ? TICK_LENGTH : 0), y, axisX + (left ? 0 : TICK_LENGTH), y);
				// Left labels end 2 pixels before the tick, right labels start 2 pixels after it,
				// each centred on the tick vertically.
				gc.drawText(text, left ? axisX - TICK_LENGTH - textWidth - 2 : axisX + TICK_LENGTH + 2, y - textHeight / 2, true);
			}
			String yLabel = yUnits;
			// The units go one text line above the frame, at the left margin for the first group
			// and right of the right axis for the second.
			gc.drawText(yLabel, left ? MARGIN : plotRight + TICK_LENGTH, plotTop - textHeight, true);
			axisNumber++;
		}
	}

	private String unitsOf(PointConverter converter) {
		for (TupleData tuple : tuples) {
			// Compares by identity and takes the units of the first tuple mapped to this
			// converter.
			if (tupleConverters.get(tuple) == converter) {
				return outputProperties.getYUnits(tuple);
			}
		}
		return ""; //$NON-NLS-1$
	}

	private Image createImage(Display display) {
		// The image is the current width by height and belongs to the caller, who must dispose it;
		// the GC is released even if drawing fails.
		Image image = new Image(display, width, height);
		GC gc = new GC(image);
		try {
			drawPlot(gc);
		} finally {
			gc.dispose();
		}
		return image;
	}

	public void save(String fileName) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, SAVE_METHOD);
		// getCurrent is null off the UI thread, so the default display is used then.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Image image = createImage(display);
		try {
			ImageData data = image.getImageData();
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { data };
			String lowerName = fileName.toLowerCase();
			// Any name not ending in the PNG or BMP extension, including one with no extension, is
			// written as JPEG; the test uses the lower-cased name.
			int format = SWT.IMAGE_JPEG;
			if (lowerName.endsWith(LinePlotPreferenceHelper.PNG_EXTENSION)) {
				format = SWT.IMAGE_PNG;
			} else if (lowerName.endsWith(LinePlotPreferenceHelper.BMP_EXTENSION)) {
				format = SWT.IMAGE_BMP;
			}
			loader.save(fileName, format);
		} catch (RuntimeException e) {
			// SWT errors while writing reach callers as the visualizer's own exception.
			throw new GCAndMemoryVisualizerException(e);
		} finally {
			// The image is freed whether or not saving worked.
			image.dispose();
			TRACE.exiting(className, SAVE_METHOD);
		}
	}

	@Override
	public String[] getFileSaveExtensions() {
		// Each extension is prefixed with * to form a file-name pattern.
		return new String[] { WILDCARD + LinePlotPreferenceHelper.JPG_EXTENSION, WILDCARD + LinePlotPreferenceHelper.PNG_EXTENSION,
				WILDCARD + LinePlotPreferenceHelper.BMP_EXTENSION };
	}

	@Override
	public String getDefaultFileSaveExtension() {
		return linePlotPreferencesHelper.getImageFormatExtension();
	}

	/**
	 * Needs the canvas from display for the dialog's shell, so it works only on a displayer shown
	 * on screen.
	 */
	public void print() throws GCAndMemoryVisualizerException {
		// the user picks the printer (or a file) in the print dialog; cancelling prints nothing
		PrinterData printerData = new PrintDialog(canvas.getShell()).open();
		if (printerData == null) {
			return;
		}
		Printer printer = new Printer(printerData);
		try {
			// When the job does not start nothing is printed, and the printer is still disposed
			// below.
			if (printer.startJob(getClass().getName())) {
				printer.startPage();
				Image image = createImage(Display.getCurrent());
				GC gc = new GC(printer);
				// The image is drawn unscaled at the page's top left corner, one image pixel to
				// one printer pixel.
				gc.drawImage(image, 0, 0);
				gc.dispose();
				image.dispose();
				printer.endPage();
				printer.endJob();
			}
		} finally {
			printer.dispose();
		}
	}

	@Override
	public void copyToClipboard() {
		// getCurrent gives a display only on the UI thread, so this must run there.
		Display display = Display.getCurrent();
		Image image = createImage(display);
		Clipboard clipboard = new Clipboard(display);
		try {
			// The image's data, not the image, is handed to the clipboard, so both the image and
			// the clipboard object are disposed afterwards.
			clipboard.setContents(new Object[] { image.getImageData() }, new Transfer[] { ImageTransfer.getInstance() });
		} finally {
			clipboard.dispose();
			image.dispose();
		}
	}

	public void dispose() {
		if (colours != null) {
			colours.dispose();
			// Cleared so a later drawPlot makes new colours instead of using freed ones.
			colours = null;
		}
	}
}
