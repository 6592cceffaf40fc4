/*
 * Parses startThreads lines using the 2.2 layout, in which each thread's strings are
 * length-prefixed and followed by its call stack. Each line is read left to right with the base
 * class's readNext helpers, position tracking the offset. Each thread goes to
 * createThreadDetailsDataPoint, which records a ThreadInternalObject event and, outside event-only
 * mode, a ThreadDataPointImpl in the threads series. After each line, the thread count at its
 * timestamp is added to the thread number series.
 */
package com.ibm.java.diagnostics.healthcenter.threads.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadInternalObject;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.lang.management.MonitorInfo;

public class ThreadParser22 extends AbstractThreadParser{
	
	private static final String VERSION = "startThreads2.2";
	private static final String MONITORS = "monitors";

	public ThreadParser22(){
		CLASSNAME = ThreadParser22.class.getName();
	}
	
	@Override
	protected boolean populateThreadData(DataBuilder data, String[] lines) {
		
		boolean gotGoodData = false;
		//For each line look for startThreads data
		for(String line : lines){
			
			if (line.startsWith(EYECATCHER)){
				gotGoodData = true;
				DataBuilder threadData = getThreadSubsystemData(data);
				double timestamp = 0;
				double threads=0;
				// Reset for each line, then moved past the first @#, which ends the header. For
				// "startThreads2.2@#1000@#..." that is 15 + 2 = 17, and reading the timestamp 1000
				// then leaves position at 23.
				position = 0;
				position = findNextDelimeter(line) + 2;
				timestamp = readNextDouble(line, position);
				// Each pass reads one thread, and the loop ends when position reaches the end of
				// the line. A thread with no monitors, contention or stack reads as
				// 0@#4@#main8@#RUNNABLE0@#0@#0@#: leading field, name length and name, state
				// length and state, then three zero counts.
				while(position<line.length()) {
					//Skip the leading field, it is not used
					readNextInteger(line, position);
					int name_length = readNextInteger(line, position);
					String name = readNextString(line, position, name_length);
					int state_length = readNextInteger(line, position);
					String state = readNextString(line, position, state_length);
					int numMonitorsOwned = readNextInteger(line, position);
					// Stays null when no monitors are owned, so no owned-monitor array or monitors
					// series is built for the thread.
					String[] monitorNames = null;
					if (numMonitorsOwned > 0) {
						monitorNames = new String[numMonitorsOwned];
					}
					for (int monitorIndex=0; monitorIndex<numMonitorsOwned; monitorIndex++){
						int monitor_length = readNextInteger(line, position);
						monitorNames[monitorIndex] = readNextString(line, position, monitor_length);
					}
					int contended_length = readNextInteger(line, position);
					// A zero length reads no text and leaves the contended monitor null rather
					// than empty.
					String contendedMonitorName = null;
					if(contended_length > 0){
						contendedMonitorName = readNextString(line,position,contended_length);
					}
					// Each frame is four fields: class, method and file names, each
					// length-prefixed, then the line number. With a count of zero the stack stays
					// null.
					StackTraceElement[] stackLines = null;
					int numStackLines = readNextInteger(line, position);
					if (numStackLines>0) {
						stackLines = new StackTraceElement[numStackLines];
						for (int stackIndex=0; stackIndex<numStackLines; stackIndex++) {
							int class_length = readNextInteger(line, position);
							String className = readNextString(line, position, class_length);
							int method_length = readNextInteger(line, position);
							String methodName = readNextString(line, position, method_length);
							int file_length = readNextInteger(line, position);
							String fileName = readNextString(line, position, file_length);
							int lineNumber = readNextInteger(line, position);
							stackLines[stackIndex] = new StackTraceElement(className, methodName, fileName, lineNumber);
						}
					}
					createThreadDetailsDataPoint(threadData, timestamp, name, state, numMonitorsOwned, monitorNames, contendedMonitorName, stackLines);

					threads=threads+1;


				}
				//for 'event only' we don't want to display/store this information
				if (!MarshallerImpl.getMarshaller().isEventOnlyMode()) {
					//Create or add to the datapoints to the two-dimensional data that holds the thread number data
					String label = ThreadLabels.THREAD_NUMBER;
					DataBuilder threadNumberData = threadData.getData(label);
					
					if(threadNumberData==null){
						threadNumberData = new TwoDimensionalDataImpl(label, numberAxisPair);
						threadData.addData(threadNumberData);
					}
					
					//Create and add the datapoint
					DataPointBuilder point = new DataPointImpl(0,timestamp,threads,numberAxisPair);
					((TwoDimensionalDataBuilder)threadNumberData).addDataPointBuilder(point);
				}
			}
		}
		return gotGoodData;
	}
	
	private void createThreadDetailsDataPoint(DataBuilder threadData, double timestamp, String name,
			String state, int numMonitorsOwned,String[] monitorNames, String contendedMonitor,StackTraceElement[] stackLines)

	{

		// The timestamp is truncated to a long. The event is added before the event-only check, so
		// it is recorded in every mode.
		ThreadInternalObject thread = new ThreadInternalObject((long) timestamp, name);
		
		thread.setContendedMonitor(contendedMonitor);
		thread.setLocksOwned(null);
		thread.setNumMonitorsOwned(numMonitorsOwned);
		
		int x = 0;
		if (monitorNames != null){
		MonitorInfo[] tempMonInfo = new MonitorInfo[monitorNames.length];			
		for(String monitor : monitorNames){
			try {
				// Identity hash and stack depth are both -1; the -1 depth is what allows the null
				// frame.
				tempMonInfo[x] = new MonitorInfo(monitor,-1,-1,null);	
			} catch (NullPointerException e) {
				//A missing monitor name leaves its slot empty
			}
			x++;

		}			
		thread.setOwnedMonitors(tempMonInfo);			
		}
		
		thread.setState(state);
		thread.setThreadCallStack(stackLines);
		MarshallerImpl.getMarshaller().getThreadEventHandler().addEvent(thread);

		//for 'event only' we don't want to display/store this information
		if (MarshallerImpl.getMarshaller().isEventOnlyMode())
			return;

		String label = ThreadLabels.THREADS;
		DataBuilder threadDetailsData = threadData.getData(label);

		if(threadDetailsData == null){
			threadDetailsData = new TwoDimensionalDataImpl(label, numberAxisPair);
			threadData.addData(threadDetailsData);
		}
		
		// Owned monitors become a separate series of event points at the thread's timestamp,
		// attached to the thread's point; with none it is null.
		TwoDimensionalDataBuilder monitors = null;
		if(monitorNames != null){
			monitors = new TwoDimensionalDataImpl(MONITORS, numberAxisPair);
			for(String monitorName: monitorNames){
				DataPointBuilder point = new FullEventDataPoint(0, timestamp, monitorName, numberAxisPair);
				monitors.addDataPointBuilder(point);
			}
		}
		// Carries the call stack into the data model as well as into the event.
		DataPointBuilder point = new ThreadDataPointImpl(0,timestamp,name,state,numMonitorsOwned,monitors,contendedMonitor, numberAxisPair, stackLines);
		
			
		((TwoDimensionalDataBuilder)threadDetailsData).addDataPointBuilder(point);
	}

	/**
	 * Matches only lines that start with the 2.2 header.
	 */
	@Override
	protected boolean canHandleVersion(String line) {
		return line.startsWith(VERSION);
	}

}
