package com.ibm.java.diagnostics.healthcenter.threads.parser;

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
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.logging.Logger;

/**
 * Parser for thread dump entries found in the log file
 */
public class ThreadParser implements LineParser{
	
	private static final String CLASSNAME = ThreadParser.class.getName();
    
    private static final Logger TRACE = LogFactory.getTrace(ThreadParser.class);
    
    private static final DataFactory factory = DataFactory.getFactory();
    
    private AxisPair numberAxisPair = null;
    
    private static final String DELIMITER = "@#";
    
    private static final String EYECATCHER = "startThreads";
    
    private static final String VERSION = EYECATCHER+"2.2";
    
    private static final String MONITORS = "monitors";
    
    
    private int position = 0;

/*
 * (non-Javadoc)
 * @see com.ibm.java.diagnostics.common.extensions.parsers.LineParser#parse(com.ibm.java.diagnostics.healthcenter.sources.DynamicSource, java.lang.String[], com.ibm.java.diagnostics.common.datamodel.data.DataBuilder, com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
 */
	public ProgressIndicator parse(DynamicSource source,
			String[] lines, DataBuilder data, OutputProperties props) {
		 
		TRACE.entering(CLASSNAME, "parse");
        
        // The axis pair is built once, from the first call's properties, and is reused by every
        // series and point this parser creates afterwards.
        if (numberAxisPair == null){
            XDataAxis xAxis = AxisUtil.prepareXAxis(props);
            YDataAxis numberAxis = AxisUtil.prepareNumberAxis(props);
            
            numberAxisPair = factory.createAxisPair(xAxis,numberAxis);
        }
        
        // Populate the thread data.
        // If data was populated, return an interested progress indicator.
        if(populateThreadData(data, lines)){
            TRACE.exiting(CLASSNAME, "parse");
            // Reports all passed lines as consumed when any thread line was found, even if other
            // lines in the batch were not thread data.
            return new ProgressIndicatorImpl(lines.length, lines.length);
        }
		
		TRACE.exiting(CLASSNAME, "parse");
        
		// If no data was found, return uninterested
		return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
	}

	/**
	 * Each line starting with the eye catcher yields one thread-count point plus one details point
	 * per thread parsed; returns true if any such line was seen, even if it held no threads.
	 */
	private boolean populateThreadData(DataBuilder data, String[] lines) {
		/*
         * The parse will be given several lines of dumps each time it is called.
         * Some of these lines will not describe a thread dump - loop through all
         * the lines passed in to find which ones do. This prevents creation of
         * new data series unless they are required.
         */
		boolean gotGoodData = false;

        DataBuilder threadData, threadNumberData;
        String label;

		for (String line : lines){            		
            if (line.startsWith(EYECATCHER)){
                gotGoodData = true;
                
                // Get the data series that this new thread data should be added to
                threadData = getThreadSubsystemData(data);
                
                /*
                 *  Format of the thread log data line (without stacks) is
                 *  startThreads@#12345@#main@#running@#1@#sun.misc.Launcher$AppClassLoader@759ebb3d@#myContendedMonitor@#...
                 *
                 *  12345 is the timestamp
                 *  main is the thread name
                 *  running is the thread state
                 *  1 is the number of monitors owned
                 *  sun.misc.Launcher$AppClassLoader@759ebb3d is a monitor owned
                 *  myContendedMonitor is the contended monitor
                 *
                 *  The name, state, monitor count, monitors and contended monitor repeat for each thread.
                 */
                
                String name;
                String state;
                int numMonitorsOwned;
                String[] monitorNames; 
                String contendedMonitorName;
                double timestamp = 0;
                double threads = 0;

				if (!hasStacks(line)) {
					
					// split drops trailing empty strings, so an empty final contended name
					// shortens the array and the bound check stops at that thread.
					String[] results = line.split(DELIMITER);
					
					// results[1] must be numeric; a malformed timestamp throws
					// NumberFormatException out of parse.
					timestamp = Double.valueOf(results[1]);
					
                    // The bound of length - 2 ensures name, state and count exist at k, k+1 and
                    // k+2 before they are read.
                    for(int k=2;k < (results.length - 2);k++)
					{
	                    //Parse values from array
	                    name = results[k];
	                    state = results[k+1];
	                    numMonitorsOwned = Integer.valueOf(results[k+2]);

	                    // the owned monitors and the contended monitor must all be present in this line
	                    if (numMonitorsOwned < 0 || numMonitorsOwned > results.length - k - 4) {
	                        break;
	                    }

	                    int j = 0;
	                    if (numMonitorsOwned > 0)
	                    {
	                        monitorNames = new String[numMonitorsOwned];
	                        for (j=0; j < numMonitorsOwned; j++){
	                            monitorNames[j] = results[k+3+j];
	                        }
	                    }
	                    else
	                    {
	                        monitorNames = null;
	                    }
	                    
	                    // the element after the owned monitors is the contended monitor name
	                    contendedMonitorName = results[k+3+numMonitorsOwned];
	                    
	                    // skip to the last element of this thread; the loop increment moves to the next thread
	                    k = k+3+numMonitorsOwned;

						
	                    createThreadDetailsDataPoint(threadData,timestamp,name,state,numMonitorsOwned,monitorNames,contendedMonitorName);

	                    threads++;
                	}
				} else {

					int nameLength = 0;
					int stateLength = 0;
					int classLength = 0;
					int methodLength = 0;
					int fileLength = 0;
					int contendedLength = 0;

					// position is an instance field shared by the read helpers, so it must be
					// reset for every stacked line; the parser is not reentrant across concurrent
					// parse calls.
					position = 0;
					
					String subStr = line;
					
					// skip past the "startThreads2.2" eye catcher
					position = findNextDelimeter(subStr) + DELIMITER.length();
					
					timestamp = readNextDouble(subStr, position);
					
					// older versions do not have thread stacks
					// march through each thread and parse out name, state, and monitors
					while (position < subStr.length()) {
					
						// next int is the thread ID which we aren't capturing
						readNextInteger(subStr, position);
						
						// next int is the length of the thread name
						nameLength = readNextInteger(subStr, position);
						
						// next is the thread name itself
						name = readNextString(subStr, position, nameLength);
						
						// next int is the length of the state name
						stateLength = readNextInteger(subStr, position);
						// next is the state name itself
						state = readNextString(subStr, position, stateLength);
					
						// next integer is the number of monitors owned by this thread
						numMonitorsOwned = readNextInteger(subStr, position);
						
						// each owned monitor takes at least one character of the remaining line
						if (numMonitorsOwned > subStr.length() - position) {
							break;
						}
						
						// initialize monitors array to hold this threads ownership of monitors
						monitorNames = null;
						// monitorNames stays null when nothing is owned, which tells
						// createThreadDetailsDataPoint to attach no monitor series.
						if (numMonitorsOwned > 0) {
							monitorNames = new String[numMonitorsOwned];
						}
						for(int i = 0; i < numMonitorsOwned; i++) {
							// for each monitor owned, we have string length and the string
							int monitorNameLength = readNextInteger(subStr, position);
							monitorNames[i] = readNextString(subStr, position, monitorNameLength);
						}
							
						// next, check if we have a parked monitor (non-zero fully qualified length)
						contendedLength = readNextInteger(subStr, position);
						// A zero length means the thread waits on no monitor; a null name is then
						// stored instead of an empty string.
						if (contendedLength > 0) {
							contendedMonitorName = readNextString(subStr, position, contendedLength);
						} else {
							contendedMonitorName = null;
						}

						// check if we have stack entries
						StackTraceElement[] stackLines = null;
						// A stack frame is class, method and file (each length-prefixed) plus a
						// line number, read in that order.
						int numberStackLines = readNextInteger(subStr, position);

						// each stack line takes at least one character of the remaining line
						if (numberStackLines > subStr.length() - position) {
							break;
						}

						if (numberStackLines > 0) {
							stackLines = new StackTraceElement[numberStackLines];
						
							// For each stack line, we have a java class name, a method name, a file name, and a line number
							for(int j=0; j<numberStackLines; j++) {
							
								classLength = readNextInteger(subStr, position);
								String className = readNextString(subStr, position, classLength);
								methodLength = readNextInteger(subStr, position);
								String methodName = readNextString(subStr, position, methodLength);
								fileLength = readNextInteger(subStr, position);
								String fileName = readNextString(subStr, position, fileLength);
								int lineNumber = readNextInteger(subStr, position);
								
								stackLines[j] = new StackTraceElement(className, methodName, fileName, lineNumber);
							}
						}
						
						createThreadDetailsDataPoint(threadData,timestamp,name,state,numMonitorsOwned,monitorNames,contendedMonitorName, stackLines);
						threads++;
					}
				}
                // Create the thread number data
                label = ThreadLabels.THREAD_NUMBER;
 
                // Find the data series if there is one
                threadNumberData = threadData.getData(label);
                
                // If it wasn't found, create and save the new data series
                if (threadNumberData == null){
                    threadNumberData = new TwoDimensionalDataImpl(label,numberAxisPair);
                    threadData.addData(threadNumberData);
                }
                
                // Create the thread number data point so we can add it to the thread number data
                DataPointBuilder point = new DataPointImpl(0, timestamp, threads,numberAxisPair);
                ((TwoDimensionalDataBuilder)threadNumberData).addDataPointBuilder(point);
            }
            
        }
		
		return gotGoodData;

	}
	
	private int findNextDelimeter(String str) {
		return str.indexOf(DELIMITER);
	}
	
	private int readNextInteger(String str) {

		int i = findNextDelimeter(str);
		int rtnVal = Integer.valueOf(str.substring(0, i));
		position += i + DELIMITER.length();
		return rtnVal;
	}

	private double readNextDouble(String str) {

		int i = findNextDelimeter(str);
		double rtnVal = Double.valueOf(str.substring(0, i));
		position += i + DELIMITER.length();
		return rtnVal;
	}

	/**
	 * Length-prefixed strings carry no trailing delimiter, so only the length is added to
	 * position; the string may itself contain "@#" without confusing the scan.
	 */
	private String readNextString(String str, int pos, int length) {
		position += length;
		return str.substring(pos, pos+length);
	}
	
	/**
	 * Reads a decimal integer ending at the next "@#" after pos and advances position past that
	 * delimiter; pos must equal position, because the advance is added to position rather than to
	 * pos.
	 */
	private int readNextInteger(String str, int pos) {
		
		str = str.substring(pos);
		return readNextInteger(str);
	}
	
	private double readNextDouble(String str, int pos) {
		
		str = str.substring(pos);
		return readNextDouble(str);
	}

	private boolean hasStacks(String line) {

		// Only lines with the 2.2 eye catcher carry stacks and length-prefixed fields; any other
		// "startThreads" line uses the plain "@#"-split format.
		if(line.startsWith(VERSION)) {
			return true;
		}
		return false;
	}

    private void createThreadDetailsDataPoint(DataBuilder threadData, double timestamp,
			String name, String state, int numMonitorsOwned,
			String[] monitorNames, 
			String contendedMonitor, StackTraceElement[] stackLines) {

        String label;
        DataBuilder threadDetailsData;
        // Create the datapoint data - this will be a sub list of the thread data.
        label = ThreadLabels.THREADS;
         
        // Find the data series if there is one
        threadDetailsData = threadData.getData(label);
    
        // If it wasn't found, create and save the new data series
        if (threadDetailsData == null){
            // All threads from every dump go into one shared details series, keyed by the label
            // from ThreadLabels.
            threadDetailsData = new TwoDimensionalDataImpl(label,numberAxisPair);
            threadData.addData(threadDetailsData);
        }
        
        // Create a new list of monitor names, and for each monitor, add it to the list
        TwoDimensionalDataImpl impl = null;
        // A monitor series is built per thread only when it owns monitors, with each monitor name
        // stored as an event point at the dump timestamp.
        if (monitorNames != null)
        {
            impl = new TwoDimensionalDataImpl(MONITORS, numberAxisPair);
            for (String monitorName : monitorNames){
                DataPointBuilder point = new FullEventDataPoint(0, timestamp, monitorName,numberAxisPair);
                impl.addDataPointBuilder(point);
            }
        }
    
        // Create the data point and add it to the thread details data
        DataPointBuilder point = new ThreadDataPointImpl(0, timestamp, name, state, numMonitorsOwned, impl, contendedMonitor,numberAxisPair,stackLines);
        ((TwoDimensionalDataBuilder)threadDetailsData).addDataPointBuilder(point);
		
	}

	private void createThreadDetailsDataPoint(DataBuilder threadData, double timestamp,
			String name, String state, int numMonitorsOwned,
			String[] monitorNames, 
			String contendedMonitor) {
		// Older-format entries carry no stacks, so null is passed for the stack lines.
		createThreadDetailsDataPoint(threadData, timestamp, name, state, numMonitorsOwned, monitorNames, contendedMonitor, null);
	}
    
    /**
     * Get the thread subsystem data for a set of threads. If the thread
     * subsystem data doesn't exist, create it.
     * 
     * @param parentData The data builder for the set of data currently being parsed.
     * @return the thead manager data.
     */
    private SubsystemDataBuilder getThreadSubsystemData(DataBuilder parentData){
        
        // Get the thread manager data
        SubsystemDataBuilder threadData;
        DataBuilder existingData = parentData.getTopLevelData(ThreadLabels.DATA_LABEL);
        
        // Test if the thread manager data exist yet. If not, create it.
        if (existingData instanceof SubsystemDataBuilder){
            threadData = (SubsystemDataBuilder)existingData;
        } else {
            threadData = createThreadSubsystemData();
            parentData.addData(threadData);
        }
    
        return threadData;
    }
    
    /**
     * Create the data builder to collect thread data.
    */
    private SubsystemDataBuilder createThreadSubsystemData(){
        // the full class name of the perspective is used as its reference
        SubsystemDataBuilder threadData = factory.createSubsystemData(ThreadLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.threads.perspective.ThreadPerspective");
                
        return threadData;
    }

}
