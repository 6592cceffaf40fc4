/*
 * Turns ps output into memory series, with rss as "in use" and vsz as "reserved", one sample per
 * matching line. Before an interval is known, each line is also checked for a date, a "timestamp =
 * N" line in seconds, or an "interval = N" line, which set the starting time or the step. A line
 * of three numbers advances the running timestamp by the interval, or by 1 when none is set, and
 * adds both values. Other lines go to the z/OS path. There, a PID/VSZ/JOBNAME header starts a new
 * sample, and the vsz of the job lines that follow is summed into runningMemoryValue. The sum is
 * flushed as one reserved point at the next header or after the last line.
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
import com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign.InstanceSovereignVGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstancePsParser extends NativeMemoryParser {
	private static final int MILLISECONDS_PER_SECOND = 1000;
	public static final String PID_TEMPLATE = "pid {0}";
	/**
	 * Column values are treated as kilobytes and scaled to bytes. For example, 2048 becomes
	 * 2097152.0.
	 */
	private static final double BYTES_PER_KILOBYTE = 1024.0;
	private static final String LINUX = "linux";
	/**
	 * The vsz total for the current z/OS block. parsedZOSData is true while that total has not yet
	 * been added as a point.
	 */
	protected double runningMemoryValue = 0;
	protected boolean parsedZOSData = false;

	private static final String WHITESPACE = "\\s*";
	private static final String NUMBER = "([0-9][0-9]*)";
	private static final String CHAR = "([a-zA-Z0-9][a-zA-Z0-9]*)";
	/**
	 * Both spellings are listed, in line with the "inte[r]*val" pattern below. getHeaders returns
	 * a copy.
	 */
	private static final String[] HEADERS = new String[] { "ps interval =", "ps inteval =" };

	/**
	 * Used with matches(), so the whole line must be three digit runs: pid, vsz, rss. For example,
	 * " 1234  56789  2048" gives groups 1234, 56789 and 2048.
	 */
	private static final Pattern LINE_PATTERN = Pattern.compile(WHITESPACE + NUMBER 
																+ WHITESPACE + NUMBER 
																+ WHITESPACE + NUMBER + WHITESPACE);

	private static final Pattern LINE_PATTERN_ZOS = Pattern.compile(WHITESPACE + NUMBER 
																+ WHITESPACE + NUMBER + WHITESPACE);

	/**
	 * Matches a pid, a vsz and an alphanumeric job name.
	 */
	private static final Pattern LINE_PATTERN_JOBNAME_ZOS = 
			Pattern.compile(WHITESPACE + NUMBER + WHITESPACE + NUMBER + WHITESPACE + CHAR + WHITESPACE);

	private static final Pattern LINE_PATTERN_HEADER_JOBNAME_ZOS = 
			Pattern.compile(WHITESPACE + "PID" + WHITESPACE + "VSZ" + WHITESPACE + "JOBNAME" + WHITESPACE);

	/**
	 * Found anywhere in the line, in any case. For example, "ps interval = 5" sets the interval to
	 * 5000 ms.
	 */
	private static final Pattern INTERVAL_PATTERN = Pattern.compile("inte[r]*val" + WHITESPACE + "="+  WHITESPACE + NUMBER,Pattern.CASE_INSENSITIVE);
	
	private static final Pattern DATE_PATTERN = 
			Pattern.compile(NUMBER + ":" + NUMBER + ":" + NUMBER + WHITESPACE + CHAR + CHAR + CHAR + WHITESPACE + "[0-9][0-9][0-9][0-9]");
	
	/**
	 * For example, "timestamp = 100" sets runningTimestamp to 100000, because seconds are scaled
	 * to milliseconds.
	 */
	private static final Pattern SECONDS_PATTERN = Pattern.compile("timestamp" + WHITESPACE + "="+ WHITESPACE + NUMBER,Pattern.CASE_INSENSITIVE);

	private static final Logger TRACE = LogFactory.getTrace(InstanceSovereignVGCParser.class);

	private TupleDataBuilder inUseTuple;
	private TupleDataBuilder reservedAddressTuple;

	/**
	 * -1 means no interval has been read yet. Once any value is set, even 0, header scanning in
	 * handleLine stops. A value of 0 or less still advances time by 1 per sample.
	 */
	private double interval = -1;

	private AxisPair memoryAxisPair;

	public SourceData parse(Source source, OutputProperties outputProperties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");

		isGoodData = false;
		initialiseTuples();

		xAxis = NativeMemoryAxes.prepareXAxis(source, outputProperties);
		YDataAxis memoryAxis = NativeMemoryAxes.preparePagesMemoryAxis(outputProperties);
		memoryAxisPair = factory.createAxisPair(xAxis, memoryAxis);
		
		inUseTuple = createTuple("NativeMemoryLabels.inuse", memoryAxisPair);
		reservedAddressTuple = createTuple("NativeMemoryLabels.reserved", memoryAxisPair);

		inUseTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
				TupleMetaData.TableField.MAX }));
		reservedAddressTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
				TupleMetaData.TableField.MAX }));
		
		StructuredDataBuilder platform = this.hiddenFactory.createStructuredData("platform", "platform");
		platform.put("1", LINUX);

		try {
			String id = source.getVariantIdentifier();
			this.sourceData = SOURCE_DATA_FACTORY.createSourceData(id);

			BufferedReader reader = source.getSafeBufferedStreamReader();
			String line = reader.readLine();

			while (line != null) {
				handleLine(line, reader);
				line = reader.readLine();
			}
			// The last z/OS block has no following header to flush it, so its total is added here.
			if (parsedZOSData) {
				reservedAddressTuple.addDataPoint(runningMemoryValue, this.currentComment);
				parsedZOSData = false;
				runningMemoryValue = 0;
			}
			if (isGoodData){
				this.sourceData.addData(platform, DataLevel.VARIANT);
				writeOutSourceData();
			}

			xAxis.updateNormalisation(this.sourceData);

			reader.close();
		} catch (Exception e) {
			TRACE.log(Level.WARNING, e.toString(), e);
			this.sourceData = null;
		}
		TRACE.exiting(className, "parse");
		return this.sourceData;
	}

	private void handleLine(String line, BufferedReader reader) {

		// After the interval is known, later date or timestamp lines no longer reset the time. The
		// time only advances.
		if (interval == -1){
			Matcher dateMatcher = DATE_PATTERN.matcher(line);
			Matcher secondsMatcher = SECONDS_PATTERN.matcher(line);
			
			if(dateMatcher.find()){
				// The whole line is passed to the converter, not just the matched part.
				runningTimestamp = LinuxDateConverter.parseDate(line);
			}else if(secondsMatcher.find()){
				runningTimestamp = Long.parseLong(secondsMatcher.group(1))*MILLISECONDS_PER_SECOND;
			}else{
				Matcher intervalLine = INTERVAL_PATTERN.matcher(line);
				if (intervalLine.find()){
					interval  = MILLISECONDS_PER_SECOND * Double.parseDouble(intervalLine.group(1));
				}
			}
		}
		Matcher processLine = LINE_PATTERN.matcher(line);
		// The timestamp is advanced before the point is set. With a start of 100000 and an
		// interval of 5000, the first sample sits at 105000.
		if (processLine.matches()) {
			if (interval > 0){
				runningTimestamp += interval;
			}else{
				runningTimestamp +=1;
			}
			xAxis.setX(runningTimestamp);
			isGoodData = true;

			String pid = processLine.group(1);
			// Each matching line overwrites the variant identifier, so the pid on the last line is
			// the one kept.
			sourceData.setVariantIdentifier(MessageFormat.format(PID_TEMPLATE, pid));

			// Group 3 (rss) feeds the in-use series and group 2 (vsz) feeds the reserved series.
			double rss = BYTES_PER_KILOBYTE * Double.parseDouble(processLine.group(3));
			double vsz = BYTES_PER_KILOBYTE * Double.parseDouble(processLine.group(2));

			inUseTuple.addDataPoint(rss,this.currentComment);
			reservedAddressTuple.addDataPoint(vsz,this.currentComment);
		
		} else{
			// Match lines from z/OS
			handleZOSLine(line, reader);
		}

	}

	private void handleZOSLine(String line, BufferedReader reader) {
		Matcher processLine = LINE_PATTERN_ZOS.matcher(line);

		// First match .. find the vsz (Should only be one process)
		if (processLine.matches()) {
			if (interval > 0){
				runningTimestamp += interval;
			}else{
				runningTimestamp +=1;
			}
			xAxis.setX(runningTimestamp);
			isGoodData = true;

			String pid = processLine.group(1);
			this.sourceData.setVariantIdentifier(MessageFormat.format(PID_TEMPLATE, pid));

			double vsz = BYTES_PER_KILOBYTE * Double.parseDouble(processLine.group(2));

			reservedAddressTuple.addDataPoint(vsz, this.currentComment);
		} else {
			// Match the PID/VSZ/JOBNAME header line
			processLine = LINE_PATTERN_HEADER_JOBNAME_ZOS.matcher(line);
			

			// A header marks the start of a new block. It advances the timestamp but does not call
			// setX. The previous block's total is therefore added while the axis still holds the
			// time set by that block's job lines.
			if (processLine.matches()) {

				if (interval > 0){
					runningTimestamp += interval;
				}else{
					runningTimestamp +=1;
				}
				if (parsedZOSData) {

			 reservedAddressTuple.addDataPoint(runningMemoryValue, this.currentComment);

					parsedZOSData = false;
					runningMemoryValue = 0;
				}
			} else {

				processLine = LINE_PATTERN_JOBNAME_ZOS.matcher(line);

				// Job lines add to the block total instead of making points. Jobs of 100 and 200
				// KB give 102400 + 204800 = 307200 bytes.
				if (processLine.matches()) {

					// Every job line in a block sets the same x value, the one reached after the
					// header.
					xAxis.setX(runningTimestamp);

					isGoodData = true;

					String pid = processLine.group(1);
					this.sourceData.setVariantIdentifier(MessageFormat.format(PID_TEMPLATE, pid));

					runningMemoryValue += BYTES_PER_KILOBYTE * Double.parseDouble(processLine.group(2));

					parsedZOSData = true;

				}

			}

		}

	}



	private TupleDataBuilder createTuple(String key, AxisPair grid) {
		TupleDataBuilder tuple = factory.createTupleData(key, Messages.getString(key), grid);
		allTuples.add(tuple);
		return tuple;
	}

	public static String[] getHeaders() {
		// A copy is returned, so callers cannot change the shared array.
		return HEADERS.clone();
	}

}
