package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.display.DisplayerRegistry;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * provides functionality common to reports of tuple data
 *
 */
public abstract class TupleDataWriter extends DataWriter {

	private static final String ALT = "\" alt=\""; //$NON-NLS-1$
	private static final String IMG_OPEN = "<img src=\""; //$NON-NLS-1$
	protected static final String NEWLINE = System
	.getProperty("line.separator"); //$NON-NLS-1$
	private static final String BR = "<br/>" + NEWLINE ; //$NON-NLS-1$
	
	protected static final String UNIT_LABEL_FORMAT = "{0} ({1})"; //$NON-NLS-1$

	/**
	 * Each space, dot, hash, colon, comma, question mark, asterisk or slash in a tuple label is
	 * removed, so the label forms a single file name that is also usable in an img src attribute.
	 */
	private final static Pattern FILE_NAME_SEARCH_REPLACE_REGEX =
		Pattern.compile("[ \\.#:,\\?\\*/]"); //$NON-NLS-1$

	private final static int DEFAULT_WIDTH = 400;
	
	/**
	 * settings to change the display of one property in a DataSet
	 */
	protected OutputProperties outputProperties;
	/**
	 * the directory in which to save any chart that is saved as an image
	 */
	private File directory;
	/**
	 * the y axis of the tuple data
	 */
	protected DataAxis axis;
	
	/**
	 * Constructor for the TupleDataWriter
	 * @param dataSet
	 * @param outputProperties 
	 * @param representativeData a representative of all the datas, use this to 
	 *          grab data common to all datas, such as IDs, and ranges.
	 * @param buffer the BufferWriter to write the text to
	 * @param id   the id of the tuple data
	 * @param directory the directory to save images in
	 */
	protected TupleDataWriter(DataSet dataSet, OutputProperties outputProperties, AggregateData representativeData, 
			BufferedWriter buffer, ID id, File directory) {
		super(dataSet, id, representativeData, buffer);
		this.outputProperties = outputProperties;
		this.directory = directory;
		TupleData tupleData = representativeData.getTupleData(id);
		if (tupleData != null) {
			this.axis = tupleData.getYAxis();
		}
	}
	
	/**
	 * write out the column headings
	 * @throws IOException 
	 */
	protected abstract void writeColumnHeadings() throws IOException;

	/**
	 * write out a row of data
	 * @param data
	 * @throws IOException 
	 */
	protected abstract void addRow(TupleData data) throws IOException;

	/**
	 *{@inheritDoc}
	 **/
	@Override
	public void writeData() throws IOException {
		// The chart image is always written; this preference decides only whether the statistics
		// table comes before it.
		boolean showTupleStats = preferencesHelper.getShowTupleStats();
		// Tuple reports always use a table, so writeColumnHeadings below always runs when
		// statistics are shown.
		usingTable = true;
		addDataHeading();
		if (showTupleStats) {
			openTable();
			if (usingTable)
				writeColumnHeadings();
			Variant[] variants = dataSet.getVariants();
			for (int i = 0; i < variants.length; i++) {
				openRow();
				Variant variant = variants[i];
				// A variant label column is added only when more than one variant is compared, so
				// a single-variant table has one column fewer.
				if (dataSet.getVariants().length > 1) {
					addTableHeader(variant.getLabel(), 1);
				}
				TupleData data = variant.getTupleData(id);
				addRow(data);
				closeRow();
				// Alternates the row style for each variant.
				oddRow = !oddRow;
			}
			closeTable();
		}
		createImage(dataSet, outputProperties, id);
	}

	/**
	 * create an image of the dataSet
	 * outputProperties and id
	 * @param dataSet 
	 * @param originalProperties 
	 * @param id 
	 */
	protected void createImage(DataSet dataSet, OutputProperties originalProperties, ID id) {
		DisplayerRegistry registry = DisplayerRegistry.getInstance();
		// A fresh properties object is built so the chart shows only this tuple field while the
		// caller's outputProperties keep their own settings.
		OutputProperties displayerProperties = new OutputPropertiesImpl(dataSet);
		// Notifications are turned off before the field list is cleared and refilled, so listeners
		// are not fired for each intermediate change.
		displayerProperties.getTupleFieldsToDisplay().disableNotifications();
		displayerProperties.getTupleFieldsToDisplay().removeAllIDs();
		displayerProperties.getTupleFieldsToDisplay().addID(id);

		// The units chosen by the caller for both axes are copied over so the saved chart uses the
		// same units as the table.
		Axis xAxis = representativeData.getTupleData(id).getXAxis().getAxis();
		String xUnits = outputProperties.getUnits(xAxis);
		displayerProperties.setUnits(xAxis, xUnits);
		
		Axis yAxis = representativeData.getTupleData(id).getYAxis().getAxis();
		String yUnits = outputProperties.getUnits(yAxis);
		displayerProperties.setUnits(yAxis, yUnits);
		
		Display display = Display.getCurrent();
		boolean shellNeedsDisposing = false;
		Composite parent = (Composite)outputProperties.getDisplayerProperties(
				HTMLReportDisplayer.class.getName());
		// Without a host composite from the HTML displayer, a temporary Shell is made and sized to
		// the save size if both dimensions are set; it is disposed at the end.
		if (parent == null) {
			parent = new Shell(display);
			if (outputProperties.getSaveWidth() != null && outputProperties.getSaveHeight() != null) {
				int parentWidth = outputProperties.getSaveWidth();
				int parentHeight = outputProperties.getSaveHeight();
				parent.setSize(parentWidth, parentHeight);
			}
			shellNeedsDisposing = true;
		}
		Canvas canvas = null;
		try {
			String displayerName = "com.ibm.java.diagnostics.visualizer.displayer.plot.ZoomingPlotDataDisplayer"; //$NON-NLS-1$ 
			canvas = new Canvas(parent, SWT.NONE);
			// set the canvas to be 70% of parent width, with a 0.75 height/width ratio
			int xsize = (int)(parent.getBounds().width*0.7);
			// An unsized parent has width 0, so a 400 by 300 canvas is used instead.
			if (xsize==0)
				xsize = DEFAULT_WIDTH;
			int ysize = (int)(xsize*0.75);
			canvas.setBounds(0, 0, xsize, ysize);
			displayerProperties.setDisplayerProperties(displayerName, canvas);
			DataDisplayer tupleDisplayer = (DataDisplayer)registry.instantiateClass(displayerName);
			tupleDisplayer.display(dataSet, displayerProperties);
			String extension = tupleDisplayer.getDefaultFileSaveExtension();
			String shortName = generateFileName(id, displayerName, extension);
			// Only the bare file name goes into the img tag, so the image must stay in the same
			// directory as the report.
			File file = new File(directory, shortName);
			String filename = file.getName();
			tupleDisplayer.save(file.getAbsolutePath());
			buffer.write(BR);
			buffer.write(IMG_OPEN);
			buffer.write(filename);
			buffer.write(ALT);
			buffer.write(Messages.getString("HTMLReportDisplayer.alt.image.text", new Object[] {representativeData.getTupleData(id).getDisplayName(),displayerName})); //$NON-NLS-1$
			buffer.write("\">"); //$NON-NLS-1$
			buffer.write(BR);
		} catch (GCAndMemoryVisualizerException e) {
			TRACE.log(Level.WARNING, Messages.getString("HTMLReportDisplayer.caught.exception"),e); //$NON-NLS-1$
		} catch (IOException e) {
			TRACE.log(Level.WARNING, Messages.getString("HTMLReportDisplayer.caught.exception"),e); //$NON-NLS-1$
		} finally {
			// The canvas is disposed even on failure; the temporary shell is disposed after that,
			// outside the try.
			if (canvas!=null)
				canvas.dispose();
		}
		if (shellNeedsDisposing)
			parent.dispose();
	}

	/**
	 * Shared by all writers and never reset, so image names stay unique for the life of the class;
	 * the increment is not synchronized.
	 */
	static int uniqueImageIndex = 0;
	/**
	 * @param id
	 * @param displayerName 
	 * @param suffix
	 * @return a unique file name for the image, without characters unsuitable for a path element
	 */
	protected String generateFileName(ID id, String displayerName, String suffix) {
		// For example, a label "Heap size" with index 3 and suffix ".jpg" becomes
		// "Heapsize_3.jpg".
		String name = representativeData.getTupleData(id).getLabel()	+"_"+(uniqueImageIndex++);  //$NON-NLS-1$
		// Combine into a single path element
		Matcher expression = FILE_NAME_SEARCH_REPLACE_REGEX
		.matcher(name);
		boolean matches = expression.find();
		if (matches) {
			return expression.replaceAll("") + suffix; //$NON-NLS-1$
		} 
		return name + suffix;
	}
}
