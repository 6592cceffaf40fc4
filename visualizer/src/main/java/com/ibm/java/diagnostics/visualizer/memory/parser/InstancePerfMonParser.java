/*
 * Reads a CSV export of a Windows process's virtual bytes and turns it into a single "reserved"
 * memory series for the visualizer. The first line is skipped, and each later line is split on
 * commas. When both of its first two cells are filled, the first cell becomes the x value through
 * WindowsDateConverter and the second becomes a byte count. The platform record is written, and
 * the tuples are written out, only when at least one row parsed. Any exception is logged and makes
 * parse return null.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.memory.util.Messages;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstancePerfMonParser extends NativeMemoryParser {

	private static final Logger TRACE = LogFactory.getTrace(InstancePerfMonParser.class);
	public static final String HEADER = "Virtual Bytes";
	
	private TupleDataBuilder reservedAddressTuple;
	
	private AxisPair memoryAxisPair;
	
	/**
	 * A quoted single space, taken as the marker for an empty cell.
	 */
	private static final String SPACE = "\" \"";
	private static final String QUOTE = "\"";
	private static final String WINDOWS = "windows";
	
	public SourceData parse(Source source, OutputProperties outputProperties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");
		
		// Cleared here so that a source with no usable rows leaves isGoodData false and nothing is
		// written out.
		isGoodData = false;
		initialiseTuples();
		
		xAxis = NativeMemoryAxes.prepareXAxis(source, outputProperties);
		YDataAxis memoryAxis = NativeMemoryAxes.preparePagesMemoryAxis(outputProperties);
		memoryAxisPair = factory.createAxisPair(xAxis,memoryAxis);
		
		reservedAddressTuple = createTuple("NativeMemoryLabels.reserved", memoryAxisPair);

		reservedAddressTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[]{TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX}));


		StructuredDataBuilder platform = this.hiddenFactory.createStructuredData("platform", "platform");
		platform.put("1", WINDOWS);
		
		try {
			String id = source.getVariantIdentifier();
			this.sourceData = SOURCE_DATA_FACTORY.createSourceData(id);

			BufferedReader reader = source.getSafeBufferedStreamReader();
			String line = reader.readLine();
			// The first readLine result is discarded as the header row, so data starts on the
			// second line.
			line = reader.readLine();

			while (line != null) {
				handleLine(line,reader);
				line = reader.readLine();
			}
			
			if (isGoodData) {
				this.sourceData.addData(platform, DataLevel.VARIANT);
				writeOutSourceData();
			}

			// Runs whether or not any rows parsed.
			xAxis.updateNormalisation(this.sourceData);

			reader.close();
		} catch (Exception e) {
			TRACE.log(Level.WARNING, e.toString(),e);
			this.sourceData = null;
		}
		TRACE.exiting(className, "parse");
		return this.sourceData;
	}

	private void handleLine(final String line, BufferedReader reader) {
		// timestamp, virtual bytes
		String[] values = line.split(",");
		double time = 0;
		double bytes = 0l;
		
		// Lines with fewer than two cells, or with a blank first or second cell, are skipped
		// silently. Cells after the second are ignored.
		if (values.length > 1 && !values[0].equals(SPACE) && !values[1].equals(SPACE)){
			time = WindowsDateConverter.parseDate(values[0].replaceAll(QUOTE, ""));
			// Quotes are stripped before parsing, so a cell "\"4096\"" gives 4096.0.
			bytes = Double.parseDouble(values[1].replaceAll(QUOTE, ""));
			// The x value is set before the point is added. The tuple call supplies only the y
			// value and the comment.
			xAxis.setX(time);
			isGoodData = true;
			reservedAddressTuple.addDataPoint(bytes, this.currentComment);
		}

	}

	private TupleDataBuilder createTuple(String key, AxisPair grid) {
		TupleDataBuilder tuple = factory.createTupleData(key, Messages.getString(key), grid);
		allTuples.add(tuple);
		return tuple;
	}


}
