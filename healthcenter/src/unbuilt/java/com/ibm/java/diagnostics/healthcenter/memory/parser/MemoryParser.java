/*
 * Turns batches of text lines into time-series data under the memory subsystem of a data model.
 * parse first tries the comma-separated MemorySource format, which gives process and physical
 * memory sizes. Failing that, it tries the multi-line counter record format framed by smc and emc
 * lines, which gives four series per counter category. Counter records are assembled across calls
 * in instance fields, so a record split over batches needs the batches in order. Both paths look
 * up or create their series for every value, so later batches append points to the same series.
 */
package com.ibm.java.diagnostics.healthcenter.memory.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayList;
import java.util.logging.Logger;

public class MemoryParser implements LineParser {
	/**
	 * The logger for this class
	 */
	private static final Logger TRACE = LogFactory.getTrace(MemoryParser.class);
	
	public static final DataFactory factory = DataFactory.getFactory();
	
	private static final String COMMA = ",";
	private static final String EQUALS = "=";
	
	/**
	 * Created on the first parse call from that call's output properties and reused afterwards;
	 * byte values use the memory pair and allocation counts use the number pair.
	 */
	private AxisPair memoryAxisPair, numberAxisPair;
	
	/**
	 * Line prefix the counter state machine expects next: null only before the first counter
	 * check, then smc, time stamp= or memcounterinfo.
	 */
	private String nextEyeCatcher = null;
	/**
	 * Lines of the counter record being assembled, the time stamp line first and then one line per
	 * counter; kept across parse calls so a record may span batches.
	 */
	private ArrayList<String> partialCounterInfo = new ArrayList<String>();
	/**
	 * First argument of every counter data point; it advances once per completed record with a
	 * parsable time stamp, so all points of one record share a value.
	 */
	private int sequenceUID = 0;
	
	private static final String CLASSNAME = MemoryParser.class.getName();

	private static final String MEM_COUNTER_INFO = "memcounterinfo";
	
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines,
			DataBuilder builder, OutputProperties outputProperties) {

		TRACE.entering(CLASSNAME, "parse");
		
		if (memoryAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(outputProperties);
			YDataAxis memoryYAxis = GCAxes.prepareHeapAxis(outputProperties);
			memoryAxisPair = factory.createAxisPair(xAxis, memoryYAxis);
		}
		
		if(numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(outputProperties);
			YDataAxis numberYAxis = AxisUtil.prepareNumberAxis(outputProperties);
			numberAxisPair = factory.createAxisPair(xAxis, numberYAxis);

		}
		
		// MemorySource lines take precedence: if any line in the batch has that prefix, the
		// counter check never runs and counter lines in the same batch are ignored.
		if(populateMemoryData(builder, lines)) {

			TRACE.exiting(CLASSNAME, "parse");

			return new ProgressIndicatorImpl(lines.length, lines.length);
		}
		
		// Claims the batch only if every line is a counter line; any other line makes the parser
		// report no interest.
		if(checkMemCounterData(builder, lines)) {

			TRACE.exiting(CLASSNAME, "parse");

			return new ProgressIndicatorImpl(lines.length, lines.length);
		}

		TRACE.exiting(CLASSNAME, "parse");

		return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
	}
	
	/**
	 * Finds or creates the series for one counter category, under memory, then counters, then the
	 * title node, optionally below a parent category. Only the four byte and allocation labels are
	 * handled; any other title yields null. If the series already exists, the builder created on
	 * entry is dropped and the existing node is returned, so points accumulate on one series.
	 */
	private TwoDimensionalDataBuilder createTwoDimensional(DataBuilder builder, String title, String category, String parentCategory, AxisPair axisPair) {

		DataBuilder memorySubsystem = builder.getTopLevelData(JVMLabels.MEMORY);
		if (memorySubsystem == null) {
			memorySubsystem = factory.createSubsystemData(JVMLabels.MEMORY, "com.ibm.java.diagnostics.healthcenter.memory.perspective.MemoryPerspective");
			builder.addData(memorySubsystem);
		}

		DataBuilder countererInfo = memorySubsystem.getData(MemoryLabels.MEMORY_COUNTERS_LABEL);
		
		if (countererInfo == null) {
			countererInfo = factory.createStringData(MemoryLabels.MEMORY_COUNTERS_LABEL);
			memorySubsystem.addData(countererInfo);
		}

		TwoDimensionalDataBuilder twoDimensionalDataBuilder = factory.createTwoDimensionalData(category, axisPair);

		if (title.equals(MemoryLabels.BYTES_SHALLOW_LABEL)) {
			if (countererInfo.getData(MemoryLabels.BYTES_SHALLOW_LABEL) == null) {
				countererInfo.addData(factory.createStringData(MemoryLabels.BYTES_SHALLOW_LABEL));
			}
			if (countererInfo.getData(MemoryLabels.BYTES_SHALLOW_LABEL).getData(category) == null) {
				if (parentCategory == null) {
					countererInfo.getData(MemoryLabels.BYTES_SHALLOW_LABEL).addData(twoDimensionalDataBuilder);
				} else {
					countererInfo.getData(MemoryLabels.BYTES_SHALLOW_LABEL).getData(parentCategory).addData(twoDimensionalDataBuilder);
				}
			}
			return (TwoDimensionalDataBuilder)(countererInfo.getData(MemoryLabels.BYTES_SHALLOW_LABEL).getData(category));
		}
		else if (title.equals(MemoryLabels.BYTES_DEEP_LABEL)) {
			if (countererInfo.getData(MemoryLabels.BYTES_DEEP_LABEL) == null) {
				countererInfo.addData(factory.createStringData(MemoryLabels.BYTES_DEEP_LABEL));
			}
			if (countererInfo.getData(MemoryLabels.BYTES_DEEP_LABEL).getData(category) == null) {
				if (parentCategory == null) {
					countererInfo.getData(MemoryLabels.BYTES_DEEP_LABEL).addData(twoDimensionalDataBuilder);
				} else {
					countererInfo.getData(MemoryLabels.BYTES_DEEP_LABEL).getData(parentCategory).addData(twoDimensionalDataBuilder);
				}
			}
			return (TwoDimensionalDataBuilder)(countererInfo.getData(MemoryLabels.BYTES_DEEP_LABEL).getData(category));
		}
		else if (title.equals(MemoryLabels.ALLOCATION_SHALLOW_LABEL)) {
			if (countererInfo.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL) == null) {
				countererInfo.addData(factory.createStringData(MemoryLabels.ALLOCATION_SHALLOW_LABEL));
			}
			if (countererInfo.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).getData(category) == null) {
				if (parentCategory == null) {
					countererInfo.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).addData(twoDimensionalDataBuilder);
				} else {
					countererInfo.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).getData(parentCategory).addData(twoDimensionalDataBuilder);
				}
			}
			return (TwoDimensionalDataBuilder)(countererInfo.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).getData(category));
		}
		else if (title.equals(MemoryLabels.ALLOCATION_DEEP_LABEL)) {
			if (countererInfo.getData(MemoryLabels.ALLOCATION_DEEP_LABEL) == null) {
				countererInfo.addData(factory.createStringData(MemoryLabels.ALLOCATION_DEEP_LABEL));
			}
			if (countererInfo.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).getData(category) == null) {
				if (parentCategory == null) {
					countererInfo.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).addData(twoDimensionalDataBuilder);
				} else {
					countererInfo.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).getData(parentCategory).addData(twoDimensionalDataBuilder);
				}
			}
			return (TwoDimensionalDataBuilder)(countererInfo.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).getData(category));
		}

		return null;

	}
	
	/**
	 * Variant for MemorySource values: the series sits directly under the memory subsystem and is
	 * created with the given axes only the first time its label is seen.
	 */
	private TwoDimensionalDataBuilder createTwoDimensional(DataBuilder builder, String baseLabel, AxisPair axisPair) {
			
		DataBuilder memorySubsystem = builder.getTopLevelData(JVMLabels.MEMORY);
		if (memorySubsystem == null) {
			memorySubsystem = factory.createSubsystemData(JVMLabels.MEMORY, "com.ibm.java.diagnostics.healthcenter.memory.perspective.MemoryPerspective");
			builder.addData(memorySubsystem);
		}
		
		if (memorySubsystem.getData(baseLabel) == null) memorySubsystem.addData(factory.createTwoDimensionalData(baseLabel, axisPair));
		
		return (TwoDimensionalDataBuilder)memorySubsystem.getData(baseLabel);
	}


	private boolean populateMemoryData(DataBuilder builder, String[] lines) {
		boolean handledLines = false;		
		
		for (String line : lines) {
			// Other lines are skipped, yet a single match makes the whole batch count as handled.
			if (line.startsWith("MemorySource")) {
				handledLines = true;
				
				String[] tokens = line.split(COMMA);
				
				// Needs a time plus at least one key=value token; the time is parsed unguarded, so
				// a non-numeric second field throws out of parse.
				if (tokens.length > 2) {
					
					long time = Long.valueOf(tokens[1]);
					long memoryValue = 0;
					
					for(int loop = 2; loop<tokens.length; loop++) {
						String token = tokens[loop];
						
						// Data in bytes
						memoryValue = getMemoryValue(token);
						
						// Example: MemorySource,1000,freephysicalmemory=2048 adds the point (1000,
						// 2048) to the free physical memory series; unparsable values come back as
						// -1 and are skipped, as is a real -1.
						if(memoryValue!=-1) {
							// Prefix tests are anchored at the start, so neither
							// totalphysicalmemory nor freephysicalmemory can reach the
							// physicalmemory branch; unknown keys are dropped.
							if (token.startsWith("freephysicalmemory")) {
								createTwoDimensional(builder, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE, memoryAxisPair).addDataPoint(0, time, memoryValue);
							}

							else if (token.startsWith("privatememory")) {
								createTwoDimensional(builder, MemoryLabels.PRIVATE_MEMORY_SIZE, memoryAxisPair).addDataPoint(0, time, memoryValue);
							}

							else if (token.startsWith("virtualmemory")) {
								createTwoDimensional(builder, MemoryLabels.VIRTUAL_MEMORY_SIZE, memoryAxisPair).addDataPoint(0, time, memoryValue);
							}
							
							else if(token.startsWith("physicalmemory")) {
								createTwoDimensional(builder, MemoryLabels.PHYSICAL_MEMORY_SIZE, memoryAxisPair).addDataPoint(0, time, memoryValue);
							} 
							
							else if(token.startsWith("totalphysicalmemory")) {
								createTwoDimensional(builder, MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE, memoryAxisPair).addDataPoint(0, time, memoryValue);
							}
						}
					}
				}
			}
		}
		
		return handledLines;
	}
	
	/**
	 * State machine over smc, time stamp=, any number of memcounterinfo lines, then emc. A line
	 * out of turn discards the partial record: an early smc starts a fresh record, any other stray
	 * line waits for the next smc. Returns false at the first line with none of these prefixes,
	 * after earlier lines of the batch have already changed the state.
	 */
	private boolean checkMemCounterData(DataBuilder builder, String[] lines) {
		for(int loop=0; loop<lines.length; loop++) {

			if(nextEyeCatcher==null) {
				// Happens on the first call only; later calls resume where the previous batch
				// stopped.
				nextEyeCatcher = "smc";
			}
			
			if(lines[loop].startsWith("smc")) {
				if(nextEyeCatcher.equals("smc")) {
					nextEyeCatcher = "time stamp=";	
				}
				else {
					partialCounterInfo.clear();
					nextEyeCatcher = "time stamp=";
				}
			}
			else if(lines[loop].startsWith("time stamp=")) {
				if(nextEyeCatcher.equals("time stamp=")) {
					nextEyeCatcher = MEM_COUNTER_INFO;
					partialCounterInfo.add(lines[loop]);
				}
				else {
					partialCounterInfo.clear();
					nextEyeCatcher = "smc";	
				}
			}
			else if(lines[loop].startsWith(MEM_COUNTER_INFO)) {
				if(nextEyeCatcher.equals(MEM_COUNTER_INFO)) {
					partialCounterInfo.add(lines[loop]);
				}
				else {
					partialCounterInfo.clear();
					nextEyeCatcher = "smc";
				}
			}
			else if(lines[loop].startsWith("emc")) {
				// An emc straight after the time stamp line also completes a record, with no
				// counters, and still advances sequenceUID.
				if(nextEyeCatcher.equals(MEM_COUNTER_INFO)) {
					nextEyeCatcher = "smc";
					try {
						addDataToModel(builder, partialCounterInfo);
					} finally {
						partialCounterInfo.clear();
					}
				}
				else {
					partialCounterInfo.clear();
					nextEyeCatcher = "smc";
				}
			}
			else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Counter lines are comma-separated: field 1 is the category name, 2 and 3 byte counts, 4 and
	 * 5 allocation counts, and 8 the zero-based position of the parent among this record's counter
	 * lines, or -1 for none. Fields 0, 6 and 7 are not read. Each line adds one point to each of
	 * four series at the record's time stamp.
	 */
	private void addDataToModel(DataBuilder builder, ArrayList<String> partialCounterInfo) {
		
		long timeStamp = -1;
		int equalsIndex = partialCounterInfo.get(0).indexOf('=');
		if(equalsIndex!=-1) {
			// The time is the text after the first '=', e.g. time stamp=5000 gives 5000.
			timeStamp = Long.parseLong(partialCounterInfo.get(0).substring(equalsIndex+1));
			
			long bytesShallow, bytesDeep;
			int allocationShallow, allocationDeep;
			String format, parentName;
			int parentIndex;
			
			ArrayList<String> rawCategoryNames = new ArrayList<String>();
			
			for(int loop=1; loop<partialCounterInfo.size(); loop++) {
			
				format = partialCounterInfo.get(loop);
				
				String[] formatTokens = format.split(COMMA);
				
				rawCategoryNames.add(loop-1, formatTokens[1].trim());
				bytesShallow = Long.parseLong(formatTokens[2].trim());
				bytesDeep = Long.parseLong(formatTokens[3].trim());
				allocationShallow = Integer.parseInt(formatTokens[4].trim());
				allocationDeep = Integer.parseInt(formatTokens[5].trim());
				parentIndex = Integer.parseInt(formatTokens[8].trim());
				parentName = null;
				// Example: a second counter line with parent index 0 is placed under the first
				// line's category; an index not yet seen in this record throws
				// IndexOutOfBoundsException.
				if(parentIndex!=-1) {
					parentName = rawCategoryNames.get(parentIndex);
				}
				
				createTwoDimensional(builder, MemoryLabels.BYTES_SHALLOW_LABEL, rawCategoryNames.get(loop-1), parentName, memoryAxisPair).addDataPoint(sequenceUID, timeStamp, bytesShallow);
				createTwoDimensional(builder, MemoryLabels.BYTES_DEEP_LABEL, rawCategoryNames.get(loop-1), parentName, memoryAxisPair).addDataPoint(sequenceUID, timeStamp, bytesDeep);
				createTwoDimensional(builder, MemoryLabels.ALLOCATION_SHALLOW_LABEL, rawCategoryNames.get(loop-1), parentName, numberAxisPair).addDataPoint(sequenceUID, timeStamp, allocationShallow);
				createTwoDimensional(builder, MemoryLabels.ALLOCATION_DEEP_LABEL, rawCategoryNames.get(loop-1), parentName, numberAxisPair).addDataPoint(sequenceUID, timeStamp, allocationDeep);
			}
		
			// Advances once per record, and only when its time stamp parsed.
			sequenceUID++;
		}
	}
	
	/**
	 * This method takes a string and returns the memory value. The string should be in the format
	 * key=value. The value is returned as a long, or -1 if it cannot be parsed
	 * @param line
	 * @return 
	 */
	public static long getMemoryValue(String line) {
		long memoryValue = -1;
		
		if(line==null) {
			return memoryValue;
		}

		// Without '=', lastIndexOf gives -1 and the whole string is parsed; with several, only the
		// text after the last counts, e.g. a=b=12 gives 12.
		String value = line.substring(line.lastIndexOf(EQUALS)+1);
		
		try {
			// The values will in bytes
			memoryValue = Long.valueOf(value);
		}
		catch(NumberFormatException e) {
			return memoryValue;
		}
		
		return memoryValue;
	}
}
