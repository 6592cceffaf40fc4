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

public class TprofParser implements LineParser {
	
	private static final String CLASSNAME = TprofParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(TprofParser.class);
	
	private static final DataFactory factory = DataFactory.getFactory();
	
	private static final String EYECATCHER_START = "tprofdatastart";
	private static final String EYECATCHER_END = "tprofdataend";
	/**
	 * The reluctant groups still have to reach the anchored end, so the only commas inside fields
	 * go to the name fields; modules and symbols with commas would shift the split. The sample
	 * count must be digits only, so a value too large for an int passes the regex and fails later
	 * in Integer.parseInt.
	 */
	private static final Pattern DELIMITER_REGEX = Pattern.compile("([0-9]+?),(.*?),([0-9]+?),(.*?),(.+?),(.+?),([0-9]+)");
	
	/**
	 * Static, so the timestamp is shared by every parser instance; a block's data points take
	 * whatever value was last set by a start line.
	 */
	private static double currentTimestamp;
	private AxisPair numberAxisPair = null;
	
	private HashMap<String, Object> currentTprofTree;
	
	/**
	 * Parse a tprof datablob to give a 2D data set. Each tprof block is parsed, and its data stored in a tree 
	 * data structure before being written to our own data structure.
	 * 
	 * The tree is keyed by PID, then TID, then module name, then symbol name. Every node of the tree is a HashMap
	 * containing a 'NumberOfSamples' key, which holds the total number of samples taken beneath that node in the
	 * current block.
	 * 
	 * Consider the example tprof block:
	 * 
	 * tprofdatastart,1234567890
	 * 15292,TestWASApplication,6649,LoadRunner Thread,cscrpm64,jprofILJavaNatives_makeStackTrace,447
	 * tprofdataend
	 * 
	 * The start line sets the timestamp of the block and creates a new tree. Each matching data line adds its
	 * samples to every node on its PID, TID, module and symbol path, creating the nodes that don't exist yet.
	 * The end line writes the tree out to the data model.
	 * 
	 * The output to the data model is in the form of a 2D fragment that contains child 2D fragments arranged 
	 * hierarchically under the tprof data: one node per PID, containing one node per TID, containing one node per
	 * module, containing one node per symbol, where each symbol node gets a data point with its samples.
	 * Alongside them, a 'NumberOfSamples' node holds the sample totals for each PID, TID, module and symbol,
	 * so that they can be graphed.
	 */
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse");
		
		// Prepare the axis
		if (this.numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis numberAxis = AxisUtil.prepareNumberAxis(props);
			this.numberAxisPair = factory.createAxisPair(xAxis,numberAxis);
		} 
		
		/*
		 *  Report full progress only if some tprof data lines were parsed.
		 */
		boolean validData = populateTprofData(data, lines);
		// Blocks that only have start and end lines give false, so the source reports no interest
		// even though an end line may already have written to the data builder.
		if (validData) {
			
			TRACE.exiting(CLASSNAME, "parse");
			// Every line counts as consumed once at least one data line was taken.
			return new ProgressIndicatorImpl(lines.length, lines.length);
		} else {
			// not intrested in this data
			TRACE.exiting(CLASSNAME, "parse");
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		
	}
	
	private DataBuilder getTprofData(DataBuilder parentData) {
		
		// poke down the tree until we find the existing tprof subsystem data
		
		// look for profiling subsystem data
		DataBuilder existingProfilingData = parentData.getTopLevelData(JVMLabels.PROFILING);
		DataBuilder existingTprofData = null;
		// Anything under the profiling label that is not a subsystem builder is treated as absent
		// and a new profiling subsystem is added beside it.
		if (existingProfilingData instanceof SubsystemDataBuilder) {
			//if profiling subsystem data exists, see if tprof subsystem data exists
			SubsystemDataBuilder profilingData = (SubsystemDataBuilder)existingProfilingData;
			existingTprofData = profilingData.getTopLevelData(JVMLabels.TPROF);
			if (existingTprofData == null) {
				// tprof data not there, add it
				existingTprofData = createTprofData(profilingData);
			} 
		} else {
			// profiling data does not yet exist, so create it
			SubsystemDataBuilder profilingData = createProfilingSubsystemData();
			parentData.addData(profilingData);
			
			// now we have profiling data, so add tprof data to it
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
		existingTprofData = new TwoDimensionalDataImpl(JVMLabels.TPROF, numberAxisPair);
		profilingData.addData(existingTprofData);
		return existingTprofData;
	}

	/** 
	 * Parses each tprof block within the datablob to store the samples in the right location
	 * within the 2D fragment.
	 */
	private boolean populateTprofData(DataBuilder data, String[] lines) {
		boolean gotGoodData = false;
		
		/* Go through all the lines, looking for ones we know how to parse. */
		for (String line : lines) {
			
			/* Check for the eyecatcher of the start of a block. */
			if (line.startsWith(EYECATCHER_START)) {
				// The second comma field must parse as a double; a start line without it throws
				// ArrayIndexOutOfBoundsException and non-numeric text throws
				// NumberFormatException, ending the whole parse.
				currentTimestamp = new Double(line.split(",")[1]);
				// A fresh tree per block means totals never carry between blocks; a data line seen
				// before any start line finds this field null and fails in addToTprofTree.
				currentTprofTree = new HashMap<String, Object>(); /* Create a new tree to store this block's data in. */
			} 
			
			/* Check for the eyecatcher of the end of a block. */
			else if (line.startsWith(EYECATCHER_END)) {
				// The tree is kept after the end line, so a second end line with no new start line
				// writes the same totals again as new data points.
				storeData(data); /* 'Flatten' the tree down to a 2D fragment and store it in the data builder. */
				// Reset so that stray data after the end line cannot silently reuse the old
				// timestamp; points written before the next start line would sit at 0.
				currentTimestamp = 0.0;
			} 
			
			/* Check whether it's actual profiling data on this line. */
			else {
				Matcher matcher = DELIMITER_REGEX.matcher(line);
				if (matcher.matches()) {
					
					/* Obtain the data on this line. */
					String processId = matcher.group(1);
					String processName = matcher.group(2);
					String threadId = matcher.group(3);
					String threadName = matcher.group(4);
					String moduleName = matcher.group(5);
					String symbolName = matcher.group(6);
					String parsedSamples = matcher.group(7);
					
					/* Only process if we have a complete set of data. */
					if (processId != null && processName != null
							&& threadId != null && threadName != null
							&& moduleName != null && symbolName != null
							&& parsedSamples != null) {
						/* Add the string definition prefixes so all the tree level nodes can be more easily recognised in hc. */
						String pid = new StringBuilder("Process ").append(processId).append(" ").append(processName).toString(), 
						tid = new StringBuilder("Thread ").append(threadId).append(" ").append(threadName).toString(),
						mname = new StringBuilder("Module ").append(moduleName).toString(),
						sname = new StringBuilder("Symbol ").append(symbolName).toString();
						// Digits only by the pattern, but more than ten digits or a value above
						// Integer.MAX_VALUE throws NumberFormatException here.
						int samples = Integer.parseInt(parsedSamples);
						
						addToTprofTree(pid, tid, mname, sname, samples);
						
						gotGoodData = true;
					}
				}
			}
		}
		return gotGoodData;
	}

	/** 
	 * Adds a data point with the given samples to the prefixed samples fragment under the parent,
	 * creating that fragment if it doesn't exist.
	 */
	private void incrementTreeLevelSamples(DataBuilder parentData, String label, int samples) {
		// The prefixed label keeps the totals fragment apart from a real tree node of the same
		// name under the same parent.
		label = new StringBuilder("NumberOfSamples:").append(label).toString(); /* Prefix the samles label to distinguish it. */
		DataBuilder currentSamplesData = parentData.getTopLevelData(label);
		if (currentSamplesData == null) {
			currentSamplesData = new TwoDimensionalDataImpl(label, this.numberAxisPair);
			parentData.addData(currentSamplesData);
		}
		// Adds a new point at the block timestamp each time, so repeated blocks build a time
		// series rather than overwriting.
		createNewDataPoint(currentTimestamp, samples, currentSamplesData);
	}
	
	private void addSymbolNameToSamplesTree(DataBuilder moduleNameData, String label, int samples) {
		// The symbol's node is looked up or made inside the samples tree, and its totals fragment
		// then sits beneath that node.
		DataBuilder symbolNameSubsystemData = getDataLevel(moduleNameData, label); /* Get this fragment data, for setting in this node and the samples one. */
		
		/* Fetch/add this symbol's samples fragment data and set a new data point with this block's samples. */
		label = new StringBuilder("NumberOfSamples:").append(label).toString(); /* Prefix the samples label to distinguish it. */
		DataBuilder currentSamplesData = symbolNameSubsystemData.getTopLevelData(label);
		if (currentSamplesData == null) {
			currentSamplesData = new TwoDimensionalDataImpl(label, this.numberAxisPair);
			symbolNameSubsystemData.addData(currentSamplesData);
		}
		createNewDataPoint(currentTimestamp, samples, currentSamplesData);
	}

	/**
	 * Get fragment data stored at this level, or create new if it doesn't exist
	 */
	private DataBuilder getDataLevel(DataBuilder parentData, String id) {

		DataBuilder data, existingData = parentData.getTopLevelData(id);
		if (existingData != null) {
			data = existingData;
		} else {
			data = createDataLevel(id);
			parentData.addData(data);
		}
		return data;
	}

	private DataBuilder createDataLevel(String id) {
		DataBuilder data = new TwoDimensionalDataImpl(id, this.numberAxisPair);
		return data;
	}

	/** 
	 * Adds a new data point to the 2D fragment
	 */
	private void createNewDataPoint(double currentTimestamp,
			int samples, DataBuilder currentSymbolNameData) {
		// The cast assumes every fragment built here is two-dimensional; all fragments this parser
		// creates are TwoDimensionalDataImpl.
		DataPointBuilder dataPointBuilder = new DataPointImpl(0, currentTimestamp, samples, this.numberAxisPair);
		((TwoDimensionalDataBuilder)currentSymbolNameData).addDataPointBuilder(dataPointBuilder);
	}

	
	/**
	 * Every node on the path gets the samples, so each level's total is the sum of the lines
	 * beneath it. Two lines for the same path with 447 and 53 samples leave 500 at the PID, TID,
	 * module and symbol nodes.
	 */
	private void addToTprofTree(String pid, String tid, String moduleName, String symbolName, int samples) {

		/* Follow this tprof trace's path from the tree's top-level down.
		 * If we're visiting a tree node that already exists in this block's tree,
		 * then add on the sample count.
		 * Otherwise, create a new path down the tree.
		 */
		if (currentTprofTree.containsKey(pid)) {
			HashMap<String, Object> pidValue = (HashMap<String, Object>) currentTprofTree.get(pid);
			incrementNumberOfSamples(pidValue, samples);
			if (pidValue.containsKey(tid)) {
				HashMap<String, Object> tidValue = (HashMap<String, Object>) pidValue.get(tid);
				incrementNumberOfSamples(tidValue, samples);
				if (tidValue.containsKey(moduleName)) {
					HashMap<String, Object> moduleNameValue = (HashMap<String, Object>) tidValue.get(moduleName);
					incrementNumberOfSamples(moduleNameValue, samples);
					if (moduleNameValue.containsKey(symbolName)) {
						HashMap<String, Object> symbolNameValue = (HashMap<String, Object>) moduleNameValue.get(symbolName);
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
			/* This is a completely new tprof trace path - so create it, starting from PID downwards. */
			createTprofTreePidDownwards(pid, tid, moduleName, symbolName, samples);
		}
	}

	/**
	 * A node created here starts at the line's samples; only nodes that existed already are
	 * incremented by addToTprofTree.
	 */
	private void createTprofTreePidDownwards(String pid, String tid, String moduleName, String symbolName, int samples) {
		
		/* Create a new path, or layer, going downwards for a new PID. */
		HashMap<String, Object> newPidValue = new HashMap<String, Object>(); /* Create the new path. */
		newPidValue.put("NumberOfSamples", samples); /* Set the samples for the new PID node. */
		createTprofTreeTidDownwards(newPidValue, tid, moduleName, symbolName, samples); /* Create the new TID path and all the ones after it. */
		
		/* Add this new PID path to the tree. */
		currentTprofTree.put(pid, newPidValue);
	}

	private void createTprofTreeTidDownwards(HashMap<String, Object> pidLayer, String tid, String moduleName, String symbolName, int samples) {
		
		/* Create a new path, or layer, going downwards for a new TID. */
		HashMap<String, Object> newTidValue = new HashMap<String, Object>(); /* Create the new path. */
		newTidValue.put("NumberOfSamples", samples); /* Set the samples for the new TID node. */
		createTprofTreeModuleNameDownwards(newTidValue, moduleName, symbolName, samples); /* Create the new module path and all the ones after it. */
		
		/* Add this new TID path to the tree. */
		pidLayer.put(tid, newTidValue);
	}

	private void createTprofTreeModuleNameDownwards(HashMap<String, Object> tidLayer, String moduleName, String symbolName, int samples) {
		
		/* Create a new path going downwards for a new module. */
		HashMap<String, Object> newModuleNameValue = new HashMap<String, Object>(); /* Create the new module's path. */
		newModuleNameValue.put("NumberOfSamples", samples); /* Set the samples for the new module node. */
		createTprofTreeSymbolNameDownwards(newModuleNameValue, symbolName, samples); /* Set the samples for the new symbol leaf. */
		
		/* Add this new module path to the tree. */
		tidLayer.put(moduleName, newModuleNameValue);
	}

	private void createTprofTreeSymbolNameDownwards(HashMap<String, Object> moduleNameLayer, String symbolName, int samples) {
		
		/* Create a new path going downwards for a new symbol. */
		HashMap<String, Object> newSymbolNameValue = new HashMap<String, Object>();	/* Create the new symbol's path. */
		newSymbolNameValue.put("NumberOfSamples", samples);
		
		/* Add this new symbol path to the tree. */
		moduleNameLayer.put(symbolName, newSymbolNameValue);
	}

	private void incrementNumberOfSamples(HashMap<String, Object> treeLayer, int samples) {
		// Every node is created with a NumberOfSamples entry, so this unboxing never sees null;
		// the sum can overflow int with no check.
		int currentSamples = (Integer) treeLayer.get("NumberOfSamples");
		treeLayer.put("NumberOfSamples", currentSamples + samples);
	}
	
	private void storeData(DataBuilder data) {
		DataBuilder topLevelTprofData = getTprofData(data); /* Get the tprof 2D fragment data that the samples are to be stored in. */
		DataBuilder numberOfSamplesData = getDataLevel(topLevelTprofData, "NumberOfSamples"); /* Used to store overall numbes of samples. */
		// HashMap order is unspecified, so fragments may be added in any order between blocks.
		Set<?> set = currentTprofTree.entrySet();
		Iterator<?> pids = set.iterator();
		while (pids.hasNext()) {
			Map.Entry pidLayer = (Map.Entry)pids.next();
			String pidLabel = (String) pidLayer.getKey();
			HashMap<String, Object> pidValue = (HashMap<String, Object>) pidLayer.getValue();
			storePid(pidLayer, pidLabel, pidValue, topLevelTprofData, numberOfSamplesData);
		}
	}

	private void storePid(Map.Entry pidLayer, String pidLabel, HashMap<String, Object> pidValue, DataBuilder topLevelTprofData, DataBuilder numberOfSamplesData) {
		DataBuilder pidData = getDataLevel(topLevelTprofData, pidLabel); /* Create the child 2D fragment for this pid in the top-level tprof fragment data. */
		Set<?> set = pidValue.entrySet();
		Iterator<?> tids = set.iterator();
		while (tids.hasNext()) {
			
			/* Each iteration checks the number of samples taken, or descends further down the tree. */
			Map.Entry tidLayer = (Map.Entry) tids.next();
			String tidLabel = (String) tidLayer.getKey();
			
			/* Obtain the PID samples data fragment. */
			String pidSamplesLabel = new StringBuilder("PID:").append(pidLabel).toString(); /* Add title prefix so that it is distinguished from an actual PID node. */
			DataBuilder numberOfSamplesPidData = getDataLevel(numberOfSamplesData, pidSamplesLabel);
			
			/* If we are visiting the number of samples, then store prior to moving to the next lower level. */
			if (tidLabel.equals("NumberOfSamples")) {
				int samples = (Integer) pidValue.get("NumberOfSamples");
				incrementTreeLevelSamples(numberOfSamplesPidData, pidSamplesLabel, samples);
			} else {
				storeTid(tidLayer, tidLabel, topLevelTprofData, pidData, numberOfSamplesPidData);
			}
		}
	}

	private void storeTid(Map.Entry tidLayer, String tidLabel, DataBuilder topLevelTprofData, DataBuilder pidData, DataBuilder numberOfSamplesPidData) {
		HashMap<String, Object> tidValue = (HashMap<String, Object>) tidLayer.getValue();
		
		/* Obtain the TID data fragment. */
		DataBuilder tidData = getDataLevel(pidData, tidLabel); /* Create the child 2D fragment for this tid in the pid fragment data. */
		Set set = tidValue.entrySet();
		Iterator<?> moduleNames = set.iterator();
		while (moduleNames.hasNext()) {
			
			/* Each iteration checks the number of samples taken, or descends further down the tree. */
			Map.Entry moduleNameLayer = (Map.Entry)moduleNames.next();
			String moduleNameLabel = (String)moduleNameLayer.getKey();
			
			/* Obtain this TID's samples data fragment. */
			String tidSamplesLabel = new StringBuilder("TID:").append(tidLabel).toString(); /* Add title prefix so that it is distinguished from an actual TID node. */
			DataBuilder numberOfSamplesTidData = getDataLevel(numberOfSamplesPidData, tidSamplesLabel);
			
			if (moduleNameLabel.equals("NumberOfSamples")) {
				int samples = (Integer) tidValue.get("NumberOfSamples");
				incrementTreeLevelSamples(numberOfSamplesTidData, tidSamplesLabel, samples);
			} else {
				storeModuleName(moduleNameLayer, moduleNameLabel, topLevelTprofData, tidData, numberOfSamplesTidData);
			}
		}
	}

	private void storeModuleName(Map.Entry moduleNameLayer, String moduleNameLabel, DataBuilder topLevelTprofData, DataBuilder tidData, DataBuilder numberOfSamplesTidData) {
		HashMap<String, Object> moduleNameValue = (HashMap<String, Object>) moduleNameLayer.getValue();
		DataBuilder moduleNameData = getDataLevel(tidData, moduleNameLabel); /* Create the data fragment representing this module node. */
		Set set = moduleNameValue.entrySet();
		Iterator<?> symbolNames = set.iterator();
		while (symbolNames.hasNext()) {
			
			/* Each iteration checks the number of samples taken, or descends further down the tree. */
			Map.Entry symbolNameLayer = (Map.Entry)symbolNames.next();
			String symbolNameLabel = (String)symbolNameLayer.getKey();
			
			/* Fetch this module's samples data fragment. */
			String moduleNameSamplesLabel = new StringBuilder("MODULE_NAME:").append(moduleNameLabel).toString(); /* Add title prefix so that it is distinguished from an actual MODULE_NAME node. */
			DataBuilder numberOfSamplesModuleNameData = getDataLevel(numberOfSamplesTidData, moduleNameSamplesLabel);
			
			if (symbolNameLabel.equals("NumberOfSamples")) {
				int samples = (Integer) moduleNameValue.get("NumberOfSamples");
				incrementTreeLevelSamples(numberOfSamplesModuleNameData, moduleNameSamplesLabel, samples);
			} else {
				storeSymbolName(symbolNameLayer, symbolNameLabel, topLevelTprofData, moduleNameData, numberOfSamplesModuleNameData);
			}
		}
	}

	private void storeSymbolName(Map.Entry symbolNameLayer, String symbolNameLabel,	DataBuilder topLevelTprofData, 
			DataBuilder moduleNameData, DataBuilder numberOfSamplesModuleNameData) {
		HashMap<String, Object> symbolNameValue = (HashMap<String, Object>) symbolNameLayer.getValue();
		// Left null until the sample key is found, so an empty symbol map adds no fragment.
		DataBuilder currentSymbolNameData = moduleNameData.getTopLevelData(symbolNameLabel); /* Look up any existing 2D fragment for this symbol in the module fragment data. */
		Set set = symbolNameValue.entrySet();
		Iterator<?> dataPoints = set.iterator();
		while (dataPoints.hasNext()) {
			Map.Entry dataPointLayer = (Map.Entry) dataPoints.next();
			String dataPointLabel = (String) dataPointLayer.getKey();
			if (dataPointLabel.equals("NumberOfSamples")) {
				int samples = (Integer) dataPointLayer.getValue();
				
				/* Create the data fragment representing this bottom level symbol node. */
				if (currentSymbolNameData == null) {
					currentSymbolNameData = new TwoDimensionalDataImpl(symbolNameLabel, this.numberAxisPair);
					moduleNameData.addData(currentSymbolNameData);
				}
				
				/* Create the child samples fragment at the same level as this module's symbol nodes, so we can graph 
				 * this symbol's samples knowing that all of them represent the currently recorded data point. */
				String symbolNameSamplesLabel = new StringBuilder("SYMBOL_NAME: ").append(symbolNameLabel).toString(); /* Add title prefix so that it is distinguished from an actual SYMBOL_NAME node. */
				addSymbolNameToSamplesTree(numberOfSamplesModuleNameData, symbolNameSamplesLabel, samples);
				
				// The symbol node itself also gets the point, as well as the samples tree, so the
				// same count is stored twice per block.
				createNewDataPoint(currentTimestamp, samples, currentSymbolNameData);
			}
		}
	}
}
