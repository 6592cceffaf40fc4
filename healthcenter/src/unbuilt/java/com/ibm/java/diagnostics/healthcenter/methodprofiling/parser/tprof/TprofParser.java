/*
 * Parses batches of text lines holding tprof sample blocks and turns them into chart data under a
 * Profiling subsystem. A block opens with a tprofdatastart line that carries a timestamp. It
 * continues with comma-separated lines giving a process, thread, module, symbol and sample count,
 * and closes with a tprofdataend line. Data lines are summed into an in-memory tree of nested
 * maps. The end line walks that tree into two DataBuilder hierarchies: a browse tree by process,
 * thread, module and symbol, and a parallel tree of per-level sample totals, each series getting
 * one point at the block timestamp.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.parser.tprof;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps parsing state between calls, so a block may span several parse calls; parse must run
 * before anything is stored because it creates the axis pair that every created series uses.
 */
public class TprofParser implements LineParser {

	private static final String CLASSNAME = TprofParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(TprofParser.class);
	private static final DataFactory factory = DataFactory.getFactory();
	
	private static final String EYECATCHER_START = "tprofdatastart";
	private static final String EYECATCHER_END = "tprofdataend";
	/**
	 * Matched against the whole line: digits, any text, digits, any text, non-empty text,
	 * non-empty text, digits, so empty process or thread names still match but a non-numeric count
	 * does not.
	 */
	private static final Pattern DELIMITER_REGEX = Pattern.compile("([0-9]+?),(.*?),([0-9]+?),(.*?),(.+?),(.+?),([0-9]+)");
	
	/**
	 * Static, so shared by every instance of this class; set by a start line, read while storing,
	 * and reset to 0 after an end line.
	 */
	private static double currentTimestamp = 0;
	private AxisPair numberAxisPair = null;
	/**
	 * Keys are process labels; every map level holds a "NumberOfSamples" Integer total for its
	 * subtree plus child keys for the next level (thread, module, symbol), while symbol maps hold
	 * only the count.
	 */
	private HashMap<String, Object> currentTprofTree;
	
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse");
		
		// Built once from the properties of the first call; the axes ignore properties passed to
		// later calls.
		if(numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis numberAxis = AxisUtil.prepareNumberAxis(props);
			numberAxisPair = factory.createAxisPair(xAxis, numberAxis);
		}
		
		// Full-batch progress is reported only when at least one data line matched, so a batch
		// holding just start or end lines still stores data on an end line but reports not
		// interested.
		if(populateTprofData(data, lines)) {
			TRACE.exiting(CLASSNAME, "parse");
			return new ProgressIndicatorImpl(lines.length, lines.length);
		}
				
		TRACE.exiting(CLASSNAME, "parse");
		return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
	}
		
	/**
	 * Basic function for getting the TProf data
	 * Creates any data levels that do not currently exist
	 * @param parentData
	 * @return DataBuilder
	 */
	private DataBuilder getTprofData(DataBuilder parentData) {
		
		DataBuilder existingProfilingData = parentData.getTopLevelData(JVMLabels.PROFILING);
		DataBuilder existingTprofData = null;
		// Any other result, including null, leads to a new Profiling subsystem being added to the
		// parent alongside whatever was there.
		if(existingProfilingData instanceof SubsystemDataBuilder) {
			SubsystemDataBuilder profilingData = (SubsystemDataBuilder)existingProfilingData;
			existingTprofData = profilingData.getTopLevelData(JVMLabels.TPROF);

			if(existingTprofData == null) {
				existingTprofData = createTprofData(profilingData);
			}
		} else {
			SubsystemDataBuilder profilingData = createProfilingSubsystemData();
			parentData.addData(profilingData);
			existingTprofData = createTprofData(profilingData);
		}
		
		return existingTprofData;
	}
	
	private SubsystemDataBuilder createProfilingSubsystemData() {
		SubsystemDataBuilder profilingData = factory.createSubsystemData(JVMLabels.PROFILING, "com.ibm.java.diagnostics.healthcenter.methodprofiling.perspective");
		return profilingData;
	}
	
	private DataBuilder createTprofData(SubsystemDataBuilder profilingData) {
		DataBuilder existingTprofData;
		// Relies on numberAxisPair having been set by parse.
		existingTprofData = new TwoDimensionalDataImpl(JVMLabels.TPROF, numberAxisPair);
		profilingData.addData(existingTprofData);
		return existingTprofData;
	}
	
	/**
	 * Fetch the data for the eye catcher
	 * Then begins to place the data into the Tprof tree structure
	 * @param data
	 * @param lines
	 * @return whether or not the data was populated correctly
	 */
	private boolean populateTprofData(DataBuilder data, String[] lines) {
		// Only data lines set this; start and end lines leave it false.
		boolean gotGoodData = false;
		for (String line : lines) {
			if(line.startsWith(EYECATCHER_START)) {
				// For example "tprofdatastart,1500" gives 1500.0; a missing second field throws
				// ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException. The
				// new map discards any tree not yet stored.
				currentTimestamp = new Double(line.split(",")[1]);
				currentTprofTree = new HashMap<String, Object>();
			} else if(line.startsWith(EYECATCHER_END)) {
				// Stores at the block timestamp before it is reset.
				storeData(data);
				currentTimestamp = 0;
			} else {
				Matcher matcher = DELIMITER_REGEX.matcher(line);
				// A data line must follow a start line, since the tree is created only there.
				if(matcher.matches()) {
					String processId = matcher.group(1);
					String processName = matcher.group(2);
					String threadId = matcher.group(3);
					String threadName = matcher.group(4);
					String moduleName = matcher.group(5);
					String symbolName = matcher.group(6);
					String parsedSamples = matcher.group(7);

					if(processId != null && processName != null && threadId != null
							&& threadName != null && moduleName != null && symbolName != null
							&& parsedSamples != null) {
						// For example "1234,java,5678,main,libfoo.so,bar,10" gives "Process 1234
						// java", "Thread 5678 main", "Module libfoo.so", "Symbol bar" and 10; the
						// prefixes keep child keys distinct from the "NumberOfSamples" counter
						// key.
						String pid = "Process " + processId + " " + processName;
						String tid = "Thread " + threadId + " " + threadName;
						String mname = "Module " + moduleName;
						String sname = "Symbol " + symbolName;
						// The regex guarantees digits, but a value too large for int throws
						// NumberFormatException.
						int samples = Integer.parseInt(parsedSamples);
						
						addToTprofTree(pid, tid, mname, sname, samples);
						gotGoodData = true;
					}
				}
			}
		}
		if(gotGoodData) {
			return true;
		} else {
			return false;
		}
	}
	
	private void incrementTreeLevelSamples(DataBuilder parentData, String label, int samples) {
		// For example a parent labelled "PID:Process 1 a" gets a series
		// "NumberOfSamples:PID:Process 1 a" holding the point.
		label = "NumberOfSamples:" + label;
		DataBuilder currentSamplesData = parentData.getTopLevelData(label);
		if(currentSamplesData == null) {
			currentSamplesData = new TwoDimensionalDataImpl(label, numberAxisPair);
			parentData.addData(currentSamplesData);
		}
		
		createNewDataPoint(currentTimestamp, samples, currentSamplesData);
	}
	
	private void addSymbolNameToSamplesTree(DataBuilder moduleNameData, String label, int samples) {
		// Unlike the other levels, a symbol total first gets its own level in the totals tree, and
		// the series sits inside it.
		DataBuilder symbolNameSubsystemData = getDataLevel(moduleNameData, label);
		label = "NumberOfSamples:" + label;
		DataBuilder currentSamplesData = symbolNameSubsystemData.getTopLevelData(label);
		if(currentSamplesData == null) {
			currentSamplesData = new TwoDimensionalDataImpl(label, numberAxisPair);
			symbolNameSubsystemData.addData(currentSamplesData);
		}
		
		createNewDataPoint(currentTimestamp, samples, currentSamplesData);
	}
	
	/**
	 * Get-or-create: repeated calls with the same label return the same child, which storeData
	 * relies on because it calls this for every map entry.
	 */
	private DataBuilder getDataLevel(DataBuilder parentData, String label) {
		DataBuilder existingData = parentData.getTopLevelData(label);
		DataBuilder data;
		if(existingData != null) {
			data = existingData;
		} else {
			data = createDataLevel(label);
			parentData.addData(data);
		}

		return data;
	}
	
	private DataBuilder createDataLevel(String label) {
		DataBuilder data;
		data = new TwoDimensionalDataImpl(label, numberAxisPair);
		return data;
	}
	
	/**
	 * The cast assumes the target was created as TwoDimensionalDataImpl, as every level made by
	 * this class is; the parameter hides the static timestamp field.
	 */
	private void createNewDataPoint(double currentTimestamp, int samples, DataBuilder currentSymbolNameData) {
		DataPointBuilder dataPointBuilder = new DataPointImpl(0, currentTimestamp, samples, numberAxisPair);
		((TwoDimensionalDataBuilder)currentSymbolNameData).addDataPointBuilder(dataPointBuilder);
	}
	
	/**
	 * Adds the samples to the counter of each level along the path that already exists, then hands
	 * the missing remainder to the matching create method. For example, after (P, T, M, S, 5) then
	 * (P, T, M, S2, 3), P, T and M hold 8, S holds 5 and S2 holds 3.
	 */
	private void addToTprofTree(String pid, String tid, String moduleName, String symbolName, int samples) {
		if(currentTprofTree.containsKey(pid)) {
			HashMap<String, Object> pidValue = (HashMap<String, Object>)currentTprofTree.get(pid);
			incrementNumberOfSamples(pidValue, samples);
			
			if(pidValue.containsKey(tid)) {
				HashMap<String, Object> tidValue = (HashMap<String, Object>)pidValue.get(tid);
				incrementNumberOfSamples(tidValue, samples);

				if(tidValue.containsKey(moduleName)) {
					HashMap<String, Object> moduleNameValue = (HashMap<String, Object>)tidValue.get(moduleName);
					incrementNumberOfSamples(moduleNameValue, samples);

					if(moduleNameValue.containsKey(symbolName)) {
						HashMap<String, Object> symbolNameValue = (HashMap<String, Object>)moduleNameValue.get(symbolName);
						incrementNumberOfSamples(symbolNameValue, samples);
					} else {
						createTprofTreeSymbolNameDownwards(moduleNameValue, symbolName, samples);
					}
				} else {
					createTprofTreeModuleNameDownwards(tidValue, moduleName, symbolName, samples);
				}
			} else {
				createTprofTreeTidDownwards(pidValue, tid, moduleName, symbolName, samples);
			}	
		} else {
			createTprofTreePidDownwards(pid, tid, moduleName, symbolName, samples);
		}
	}
	
	/**
	 * Each new level is seeded with the line's samples, since its subtree so far contains only
	 * this line; levels are linked bottom-up and attached to the root last.
	 */
	private void createTprofTreePidDownwards(String pid, String tid, String moduleName, String symbolName, int samples) {
		HashMap<String, Object> newPidValue = new HashMap<String, Object>();
		newPidValue.put("NumberOfSamples", samples);

		HashMap<String, Object> newTidValue = new HashMap<String, Object>();
		newTidValue.put("NumberOfSamples", samples);

		HashMap<String, Object> newModuleNameValue = new HashMap<String, Object>();
		newModuleNameValue.put("NumberOfSamples", samples);

		HashMap<String, Object> newSymbolNameValue = new HashMap<String, Object>();
		newSymbolNameValue.put("NumberOfSamples", samples);

		newModuleNameValue.put(symbolName, newSymbolNameValue);
		newTidValue.put(moduleName, newModuleNameValue);
		newPidValue.put(tid, newTidValue);
		currentTprofTree.put(pid, newPidValue);
	}
	
	private void createTprofTreeTidDownwards(HashMap<String, Object>pidLayer, String tid, String moduleName, String symbolName, int samples) {
		HashMap<String, Object> newTidValue = new HashMap<String, Object>();
		newTidValue.put("NumberOfSamples", samples);

		HashMap<String, Object> newModuleNameValue = new HashMap<String, Object>();
		newModuleNameValue.put("NumberOfSamples", samples);

		HashMap<String, Object> newSymbolNameValue = new HashMap<String, Object>();
		newSymbolNameValue.put("NumberOfSamples", samples);
			
		newModuleNameValue.put(symbolName, newSymbolNameValue);
		newTidValue.put(moduleName, newModuleNameValue);
		pidLayer.put(tid, newTidValue);
	}
	
	private void createTprofTreeModuleNameDownwards(HashMap<String, Object>tidLayer, String moduleName, String symbolName, int samples) {
		HashMap<String, Object> newModuleNameValue = new HashMap<String, Object>();
		newModuleNameValue.put("NumberOfSamples", samples);

		HashMap<String, Object> newSymbolNameValue = new HashMap<String, Object>();
		newSymbolNameValue.put("NumberOfSamples", samples);
		
		newModuleNameValue.put(symbolName, newSymbolNameValue);
		tidLayer.put(moduleName, newModuleNameValue);
	}
	
	private void createTprofTreeSymbolNameDownwards(HashMap<String, Object>moduleNameLayer, String symbolName, int samples) {
		// The symbol level ends the path, so its map holds only the counter.
		HashMap<String, Object> newSymbolNameValue = new HashMap<String, Object>();
		newSymbolNameValue.put("NumberOfSamples", samples);
		
		moduleNameLayer.put(symbolName, newSymbolNameValue);
	}
	
	private void incrementNumberOfSamples(HashMap<String, Object>treeLayer, int samples) {
		// The cast unboxes the stored Integer; the sum is an int and wraps past Integer.MAX_VALUE.
		int currentSamples = (int)treeLayer.get("NumberOfSamples");
		int newSamples = currentSamples + samples;
		treeLayer.put("NumberOfSamples", newSamples);
	}
	
	private void storeData(DataBuilder data) {
		// Walks the tree level by level; at each level the counter entry adds a point to the
		// totals hierarchy and every other entry descends into the browse hierarchy, with symbol
		// counters feeding both.
		DataBuilder tprofData = getTprofData(data); // Tprof

		// Root of the totals hierarchy, a sibling of the process levels under Tprof.
		DataBuilder numberOfSamplesData = getDataLevel(tprofData, "NumberOfSamples"); // NumberOfSamples
		Set<?> set = currentTprofTree.entrySet();
		Iterator<?> pids = set.iterator();
		while(pids.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> pidLayer = (Map.Entry<String, Object>)pids.next();
			String pidLabel = pidLayer.getKey();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> pidValue = (HashMap<String, Object>)pidLayer.getValue();
			DataBuilder processIdData = getDataLevel(tprofData, pidLabel); // Process X ProcessName
			set = pidValue.entrySet();
			Iterator<?> tids = set.iterator();
			while(tids.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, Object> tidLayer = (Map.Entry<String, Object>)tids.next();
				String tidLabel = tidLayer.getKey();
				
				// Resolved inside the thread loop because HashMap order is unspecified: the
				// counter entry may come before or after the child entries, and get-or-create
				// makes every visit reach the same level.
				String pidSamplesLabel = "PID:" + pidLabel;
				DataBuilder processIdNumberOfSamplesData = getDataLevel(numberOfSamplesData, pidSamplesLabel); // PID:Process X ProcessName
				
				// This entry is the process total rather than a thread.
				if(tidLabel.equals("NumberOfSamples")) {
                    int samples = (int)pidValue.get("NumberOfSamples"); // For whole tree level
					incrementTreeLevelSamples(processIdNumberOfSamplesData, pidSamplesLabel, samples);
				} else {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> tidValue = (HashMap<String, Object>)tidLayer.getValue();
					DataBuilder threadIdData = getDataLevel(processIdData, tidLabel); // Thread xxxx
					set = tidValue.entrySet();
					Iterator<?> moduleNames = set.iterator();
					while(moduleNames.hasNext()) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, Object> moduleNameLayer = (Map.Entry<String, Object>)moduleNames.next();
						String moduleNameLabel = moduleNameLayer.getKey();

						String tidSamplesLabel = "TID:" + tidLabel;
						// Same get-or-create pattern one level down, nesting thread totals inside
						// the process total level.
						DataBuilder threadIdNumberOfSamplesData = getDataLevel(processIdNumberOfSamplesData, tidSamplesLabel); // TID:Thread XXXX

						if(moduleNameLabel.equals("NumberOfSamples")) {
                            int samples = (int)tidValue.get("NumberOfSamples"); // For whole tree level
							incrementTreeLevelSamples(threadIdNumberOfSamplesData, tidSamplesLabel, samples);
						} else {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> moduleNameValue = (HashMap<String, Object>)moduleNameLayer.getValue();
							DataBuilder moduleNameData = getDataLevel(threadIdData, moduleNameLabel); // Module Name
							set = moduleNameValue.entrySet();
							Iterator<?> symbolNames = set.iterator();
							while(symbolNames.hasNext()) {
								@SuppressWarnings("unchecked")
								Map.Entry<String, Object> symbolNameLayer = (Map.Entry<String, Object>)symbolNames.next();
								String symbolNameLabel = symbolNameLayer.getKey();

								String moduleNameSamplesLabel = "MODULE_NAME:" + moduleNameLabel;
								// Module totals nest inside the thread total level, mirroring the
								// browse tree.
								DataBuilder moduleNameNumberOfSamplesData = getDataLevel(threadIdNumberOfSamplesData, moduleNameSamplesLabel); // MODULE_NAME:Module Name 

								if(symbolNameLabel.equals("NumberOfSamples")) {
                                    int samples = (int)moduleNameValue.get("NumberOfSamples"); // For whole tree level
									incrementTreeLevelSamples(moduleNameNumberOfSamplesData, moduleNameSamplesLabel, samples);
								} else {
									@SuppressWarnings("unchecked")
									HashMap<String, Object> symbolNameValue = (HashMap<String, Object>)symbolNameLayer.getValue();
									// Looked up directly instead of with get-or-create; it is
									// created below only once the counter entry is found, and
									// every symbol map has one.
									DataBuilder currentSymbolNameData = moduleNameData.getTopLevelData(symbolNameLabel); // Symbol XXXX
									set = symbolNameValue.entrySet();
									Iterator<?> dataPoints = set.iterator();
									while(dataPoints.hasNext()) {
										@SuppressWarnings("unchecked")
										Map.Entry<String, Object> dataPointLayer = (Map.Entry<String, Object>)dataPoints.next();
										String dataPointLabel = dataPointLayer.getKey();
										if(dataPointLabel.equals("NumberOfSamples")) {
											// For symbols the count comes from the entry itself
											// rather than a second map lookup.
											int samples = (int)dataPointLayer.getValue();
												
											if(currentSymbolNameData == null) {
												currentSymbolNameData = new TwoDimensionalDataImpl(symbolNameLabel, numberAxisPair);
												moduleNameData.addData(currentSymbolNameData);
											}
											// The label keeps its space after the colon, unlike
											// the other total labels, so lookups must use it
											// exactly as built here.
											String symbolNameSamplesLabel = "SYMBOL_NAME: " + symbolNameLabel;
											addSymbolNameToSamplesTree(moduleNameNumberOfSamplesData, symbolNameSamplesLabel, samples); // For drilling down
											
											// Each symbol thus gets one point per block in both
											// hierarchies, placed at the block's start timestamp.
											createNewDataPoint(currentTimestamp, samples, currentSymbolNameData);
										}
									}
								}
								
							}
						}
					}
				}
				
			}
		}
	}
}
