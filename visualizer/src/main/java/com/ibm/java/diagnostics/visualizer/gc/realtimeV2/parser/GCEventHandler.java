/*
 * Turns parser events into points on two series: a GC-activity series, whose y value the
 * EventUnitConverter picks from an event code and label, and an event-id series. It also records
 * each named event's time in a structured data set. There are two paths: the "current" methods add
 * points directly to the builders, while handleEvent and handleGCActivity hand them to one
 * StoredPoints instance that complete() later completes.
 */
package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.realtime.util.Messages;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.EventUnitConverter;

import java.util.Date;

public class GCEventHandler {
	public static final String HEARTBEAT = "heartbeat"; //$NON-NLS-1$
	public static final String SYNCHGC = "synchgc"; //$NON-NLS-1$

	static final  String OOM_GARBAGE_COLLECT = "OOM GC"; //$NON-NLS-1$
	static final  String VM_SHUTDOWN_GARBAGE_COLLECT = "shutdown GC"; //$NON-NLS-1$

	public static final String TRIGGER_START  = "trigger start"; //$NON-NLS-1$
	public static final String TRIGGER_END  = "trigger end"; //$NON-NLS-1$
	public static final String CYCLE_START = "cycle start"; //$NON-NLS-1$
	public static final String CYCLE_END = "cycle end"; //$NON-NLS-1$
	public static final String QUANTUM = "quantum"; //$NON-NLS-1$
	
	static final String EVENT_UTIL_OVERFLOW = "utilization tracker overflow"; //$NON-NLS-1$
	static final String EVENT_NON_MONOTONIC = "non-monotonic time acknowledged"; //$NON-NLS-1$
	static final String EVENT_OOM = "out of memory"; //$NON-NLS-1$
	static final String EVENT_OVERFLOW_OCCURRED = "overflow occured"; //$NON-NLS-1$

	final EventUnitConverter eventConverter;
	final StructuredData events;
	final TupleDataBuilder gcActivity;
	final TupleDataBuilder eventIds;
	/**
	 * Shared by handleEvent and handleGCActivity for both the activity and the id builders;
	 * complete() is the only method that completes it.
	 */
	private final StoredPoints points = new StoredPoints(20);

	static final String NON_DETERMINISTIC_SWEEP = "non-deterministic sweep"; //$NON-NLS-1$
	static final String SYSGC = "sys"; //$NON-NLS-1$

	/**
	 * Codes passed to EventUnitConverter.getValue together with the matching label; the
	 * converter's result, not the code, is what gets plotted.
	 */
	static final int HEARTBEAT_EVENT = 0;
	static final int SYNCH_GC_EVENT = 1;
	static final int SYSTEM_GARBAGE_COLLECT_EVENT = 2;
	static final int OOM_GARBAGE_COLLECT_EVENT = 13;
	static final int VM_SHUTDOWN_GARBAGE_COLLECT_EVENT = 14;

	static final int TRIGGER_START_EVENT  = 12;
	static final int TRIGGER_END_EVENT  = 3;

	static final int CYCLE_START_EVENT = 4;
	static final int CYCLE_END_EVENT = 5;

	static final int UTIL_OVERFLOW_EVENT = 6;
	static final int NON_MONOTONIC_EVENT = 7;
	static final int OOM_EVENT = 9;
	static final int GC_OVERFLOW_EVENT = 10;
	static final int NON_DETERMINISTIC_SWEEP_EVENT = 15;

	GCEventHandler(DataFactory factory, EventUnitConverter eventConverter, AxisPair activityPair, AxisPair discreteNumberPair) {
		this.events = factory.createStructuredData("RealtimeLabels.events", Messages.getString("RealtimeLabels.events")); //$NON-NLS-1$ //$NON-NLS-2$
		gcActivity = factory.createTupleData("RealtimeLabels.gc.activity", Messages.getString("RealtimeLabels.gc.activity"), activityPair); //$NON-NLS-1$ //$NON-NLS-2$
		// A FREQUENCY table with no field list, unlike the ARITHMETIC series elsewhere; event ids
		// use a COUNT table.
		gcActivity.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.FREQUENCY, null)); 
		eventIds = factory.createTupleData("RealtimeLabels.event.id", Messages.getString("RealtimeLabels.event.id"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		eventIds.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.COUNT, null));
		this.eventConverter = eventConverter;
	}

	/**
	 * The time is taken in milliseconds and stored as a Date under the event label, while the
	 * activity point is added to the builder at once.
	 */
	void handleCurrentEvent(String eventLabel, int eventConstant, long timeMillis, String currentComment) {
		int eventValue = eventConverter.getValue(eventConstant, eventLabel);
		gcActivity.addDataPoint(eventValue, currentComment);
		events.getContents().put(eventLabel, new Date(timeMillis));
	}
		
	void handleEvent(String eventLabel, int eventConstant, long timeMillis, String currentComment) {
		int eventValue = eventConverter.getValue(eventConstant, eventLabel);
		points.storePoint(gcActivity, eventValue, currentComment);
		events.getContents().put(eventLabel, new Date(timeMillis));
	}

	void handleCurrentGCActivity(String eventLabel, int eventConstant, long id, String currentComment) {
		int eventValue = eventConverter.getValue(eventConstant, eventLabel);
		gcActivity.addDataPoint(eventValue, currentComment);
		// A negative id, such as the -1 produced for a missing attribute, adds no id point, but
		// the activity point is still added.
		if (id >= 0) {
			eventIds.addDataPoint(id, currentComment);
		}
	}

	/**
	 * The id is stored before the activity point, so when both are present they enter the shared
	 * store in that order.
	 */
	void handleGCActivity(String eventLabel, int eventConstant, long id, String currentComment) {
		int eventValue = eventConverter.getValue(eventConstant, eventLabel);
		if (id >= 0) {
			points.storePoint(eventIds, id, currentComment);
		}
		points.storePoint(gcActivity, eventValue, currentComment);
	}

	/**
	 * CommonData.completeGCEvent calls this right after handleGCActivity.
	 */
	void complete() {
		points.complete();
	}
}
