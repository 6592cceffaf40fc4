/*
 * Parses startThreads lines whose fields are split on @# into thread records. For each such line
 * it reads a timestamp, then walks the per-thread fields, passing each thread to
 * createThreadDetailsDataPoint. That method sends a ThreadInternalObject to the marshaller's
 * thread event handler and, unless event-only mode is on, adds a ThreadDataPointImpl to the
 * threads series. Each line also adds its thread count to the thread number series.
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

public class DefaultThreadParser extends AbstractThreadParser {
	
	private static final String MONITORS = "monitors";
	
	
	public DefaultThreadParser(){
		CLASSNAME = DefaultThreadParser.class.getName();
	}
	
	@Override
	protected boolean populateThreadData(DataBuilder data, String[] lines) {
		
		boolean gotGoodData = false;
		//For each line look for startThreads data
		for(String line : lines)
			
			if (line.startsWith(EYECATCHER)){
				
				gotGoodData = true;
				DataBuilder threadData = getThreadSubsystemData(data);
				double timestamp = 0;
				double threads=0;
				//Split the data on the delimiter
				String[] results = line.split("@#"); //The first element is the eyecatcher
				timestamp = Double.valueOf(results[1]);

				// Each thread takes 4+n fields: name, state, a count n, n monitor names and a
				// contended monitor. r is set to the last of these, and the loop's r++ moves it to
				// the next name. For [startThreads, 500, main, RUNNABLE, 1, lockA, lockB, worker,
				// WAITING, 0, lockA], threads start at 2 and 7, and r reaches 11, giving threads =
				// 2.
				for(int r=2;r < results.length - 2; r++){
					String name = results[r];
					String state = results[r+1];
					int numMonitorsOwned = Integer.valueOf(results[r+2]);

					int monitorIndex=0;
					String[] monitorNames;

					// With no owned monitors the names stay null, so neither an owned-monitor
					// array nor a monitors series is built.
					if(numMonitorsOwned>0){
						monitorNames = new String[numMonitorsOwned];

						for (monitorIndex=0; monitorIndex<numMonitorsOwned; monitorIndex++){
							monitorNames[monitorIndex] = results[r+3+monitorIndex];
						}
					}
					else
						monitorNames=null;
					String contendedMonitorName = results[r+3+numMonitorsOwned];
					r = r+3+numMonitorsOwned;
					createThreadDetailsDataPoint(threadData, timestamp, name, state, numMonitorsOwned, monitorNames, contendedMonitorName);
					threads = threads + 1;
				}
				//for 'event only' we don't want to display/store this information
				if (!MarshallerImpl.getMarshaller().isEventOnlyMode()) {
					//Create or add to the datapoints to the two-dimensional data that holds the thread number data
					String label = ThreadLabels.THREAD_NUMBER;
					// Created on first use and then appended to, one point per line: x is the
					// line's timestamp, y its thread count.
					DataBuilder threadNumberData = threadData.getData(label);
					if(threadNumberData==null) {
						threadNumberData = new TwoDimensionalDataImpl(label, numberAxisPair);
						threadData.addData(threadNumberData);
					}
					//Create and add the datapoint
					DataPointBuilder point = new DataPointImpl(0,timestamp,threads,numberAxisPair);
					((TwoDimensionalDataBuilder)threadNumberData).addDataPointBuilder(point);
				}
			}
		return gotGoodData;
	}
	
	/**
	 * The event gets the same fields as the data point. It is added before the event-only check,
	 * so it is recorded in every mode.
	 */
	private void createThreadDetailsDataPoint(DataBuilder threadData, double timestamp, String name,
			String state, int numMonitorsOwned,String[] monitorNames, String contendedMonitor,StackTraceElement[] stackLines)

	{

		ThreadInternalObject thread = new ThreadInternalObject((long) timestamp, name);
		
		thread.setContendedMonitor(contendedMonitor);
		thread.setLocksOwned(null);
		thread.setNumMonitorsOwned(numMonitorsOwned);
		
		if (monitorNames != null){
			int x = 0;
			MonitorInfo[] tempMonInfo = new MonitorInfo[monitorNames.length];			
			for(String monitor : monitorNames){
				// Each name becomes a MonitorInfo class name with no identity hash. A stack depth
				// of -1 is what allows the null frame, since MonitorInfo requires a frame for
				// non-negative depths.
				tempMonInfo[x] = new MonitorInfo(monitor,0,-1,null);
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
		
		// Owned monitors become their own series of event points at the thread's timestamp,
		// attached to the thread's point; with none it gets null.
		TwoDimensionalDataBuilder monitors = null;
		if(monitorNames != null){
			monitors = new TwoDimensionalDataImpl(MONITORS, numberAxisPair);
			for(String monitorName: monitorNames){
				DataPointBuilder point = new FullEventDataPoint(0, timestamp, monitorName, numberAxisPair);
				monitors.addDataPointBuilder(point);
			}
		}
		DataPointBuilder point = new ThreadDataPointImpl(0,timestamp,name,state,numMonitorsOwned,monitors,contendedMonitor, numberAxisPair, stackLines);
		
			
		((TwoDimensionalDataBuilder)threadDetailsData).addDataPointBuilder(point);
	}

	/**
	 * Form without a call stack, used by this layout, which carries no stack lines.
	 */
	private void createThreadDetailsDataPoint(DataBuilder threadData, double timestamp, String name,
			String state, int numMonitorsOwned,String[] monitorNames, String contendedMonitor)
	{
		createThreadDetailsDataPoint(threadData, timestamp, name, state, numMonitorsOwned, monitorNames, contendedMonitor, null);
	}
	/**
	 * Reports every line as handled, whatever its version.
	 */
	@Override
	protected boolean canHandleVersion(String line) {
		return true;
	}
	
}
