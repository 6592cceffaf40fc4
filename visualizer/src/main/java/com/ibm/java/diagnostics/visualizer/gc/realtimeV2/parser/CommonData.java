/*
 * Holds the state that the realtime GC parsers share while reading one log. That state is an
 * optional start time, the shared x axis, the tuple builders for free heap, free immortal, GC
 * thread priority, finalization, reference, unloading and cycle-interval series, and the current
 * GC number. Event calls are passed on to a GCEventHandler in one of two ways: as points added at
 * once, or as points stored and then completed together. Static helpers turn SAX attribute values
 * into numbers and use -1 for a value that is absent, empty or not a number, so callers test for a
 * negative result before using it.
 */
package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.realtime.util.Messages;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;

import org.xml.sax.Attributes;

/**
 * Its builders and counters are package-private rather than wrapped in accessors, so any class in
 * this package can add points to them or change currentGCNumber directly.
 */
public class CommonData {
	/**
	 * The 'details' attribute
	 */
	static final String DETAILS = "details"; //$NON-NLS-1$

	/**
	 * The 'classunloading' event
	 */
	static final String CLASS_UNLOADING     = "classunloading"; //$NON-NLS-1$


	/**
	 * The 'refs_cleared' event
	 */
	static final String REFS_CLEARED = "refs_cleared"; //$NON-NLS-1$

	/**
	 * The 'finalization' event
	 */
	static final String FINALIZATION = "finalization"; //$NON-NLS-1$

	/**
	 * The 'warning' event
	 */
	static final  String WARNING = "warning"; //$NON-NLS-1$

	/**
	 * The heap attribute
	 */
	static final  String HEAP = "heap"; //$NON-NLS-1$
	/**
	 * The immortal attribute
	 */

	static final  String IMMORTAL = "immortal"; //$NON-NLS-1$

	/**
	 * Attribute constants
	 */

	private static final String OBJECTS_QUEUED                  = "objectsqueued"; //$NON-NLS-1$
	private static final String SOFT                            = "soft"; //$NON-NLS-1$
	private static final String WEAK                            = "weak"; //$NON-NLS-1$
	private static final String PHANTOM                         = "phantom"; //$NON-NLS-1$
	/**
	 * CLASSES and CLASSLOADERS are read by getClassesUnloaded and getClassLoadersUnloaded; the
	 * three reference names above are read through getRefsCleared(Attributes, String).
	 */
	private static final String CLASSES                         = "classes"; //$NON-NLS-1$
	private static final String CLASSLOADERS                    = "classloaders"; //$NON-NLS-1$

	/**
	 * Start time in microseconds; only meaningful once hasInitialTime is true, because a stored 0
	 * cannot be told apart from a time that was never set.
	 */
	private long initialTimeMicros;
	/**
	 * Set true by setInitialTime and never reset in this class; a later setInitialTime call still
	 * overwrites the stored time.
	 */
	private boolean hasInitialTime;

	/**
	 * Receives every event and GC-activity call made through this object.
	 */
	private final GCEventHandler handler;

	/**
	 * Shared x axis; setXAxis moves it and pairs its sequence UID with currentGCNumber.
	 */
	final XDataAxis xAxis;
	TupleDataBuilder meanFreeHeap;
	TupleDataBuilder minFreeHeap;
	TupleDataBuilder maxFreeHeap;
	TupleDataBuilder freeHeap;
	TupleDataBuilder meanFreeImmortal;
	TupleDataBuilder minFreeImmortal;
	TupleDataBuilder maxFreeImmortal;

	TupleDataBuilder minpriority;
	TupleDataBuilder maxpriority;
	TupleDataBuilder objectsQueuedForFinalization;
	TupleDataBuilder softRefsCleared;
	TupleDataBuilder weakRefsCleared;
	TupleDataBuilder phantomRefsCleared;
	TupleDataBuilder classesUnloaded;
	TupleDataBuilder classloadersUnloaded;
	TupleDataBuilder cycleIntervals;

	double lastGCCycleMillis;

	/**
	 * Given one entry per setXAxis call, mapping the axis sequence UID to the GC number current at
	 * that moment.
	 */
	private final GCNumberConverter gcNumberConverter;

	/**
	 * Must hold the number of the GC being parsed before setXAxis is called, because setXAxis
	 * copies its current value into the converter.
	 */
	long currentGCNumber;

	CommonData(XDataAxis xAxis, GCEventHandler handler, GCNumberConverter gcNumberConverter, DataFactory factory, 
			AxisPair heapAxisPair, AxisPair discreteNumberPair, AxisPair discreteTimePair) {
		this.gcNumberConverter = gcNumberConverter;
		this.handler = handler;
		this.xAxis = xAxis;

		// The four free-heap series (per cycle, min, max, mean) use the heap axis pair; the three
		// immortal series below use that same pair.
		freeHeap = factory.createTupleData("RealtimeLabels.free.heap.cycles", Messages.getString("RealtimeLabels.free.heap.cycles"), heapAxisPair); //$NON-NLS-1$ //$NON-NLS-2$
		minFreeHeap = factory.createTupleData("RealtimeLabels.free.heap.min", Messages.getString("RealtimeLabels.free.heap.min"), heapAxisPair); //$NON-NLS-1$ //$NON-NLS-2$
		maxFreeHeap = factory.createTupleData("RealtimeLabels.free.heap.max", Messages.getString("RealtimeLabels.free.heap.max"), heapAxisPair); //$NON-NLS-1$ //$NON-NLS-2$
		meanFreeHeap = factory.createTupleData("RealtimeLabels.free.heap.mean", Messages.getString("RealtimeLabels.free.heap.mean"), heapAxisPair); //$NON-NLS-1$ //$NON-NLS-2$

		minFreeImmortal = factory.createTupleData("RealtimeLabels.free.immortal.min", Messages.getString("RealtimeLabels.free.immortal.min"), heapAxisPair); //$NON-NLS-1$ //$NON-NLS-2$
		maxFreeImmortal = factory.createTupleData("RealtimeLabels.free.immortal.max", Messages.getString("RealtimeLabels.free.immortal.max"), heapAxisPair); //$NON-NLS-1$ //$NON-NLS-2$
		meanFreeImmortal = factory.createTupleData("RealtimeLabels.free.immortal.mean", Messages.getString("RealtimeLabels.free.immortal.mean"), heapAxisPair); //$NON-NLS-1$ //$NON-NLS-2$

		// The count series use the discrete number axis pair, and below they also get a TOTAL
		// table field that the heap, immortal, priority and cycle-interval series do not.
		objectsQueuedForFinalization = factory.createTupleData("RealtimeLabels.objects.queued.for.finalization", Messages.getString("RealtimeLabels.objects.queued.for.finalization"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		softRefsCleared = factory.createTupleData("RealtimeLabels.soft.references.cleared", Messages.getString("RealtimeLabels.soft.references.cleared"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		weakRefsCleared = factory.createTupleData("RealtimeLabels.weak.references.cleared", Messages.getString("RealtimeLabels.weak.references.cleared"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		phantomRefsCleared = factory.createTupleData("RealtimeLabels.phantom.references.cleared", Messages.getString("RealtimeLabels.phantom.references.cleared"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		classesUnloaded = factory.createTupleData("RealtimeLabels.classes.unloaded", Messages.getString("RealtimeLabels.classes.unloaded"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		classloadersUnloaded = factory.createTupleData("RealtimeLabels.class.loaders.unloaded", Messages.getString("RealtimeLabels.class.loaders.unloaded"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		minpriority = factory.createTupleData("RealtimeLabels.min.gc.thread.priority", Messages.getString("RealtimeLabels.min.gc.thread.priority"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		maxpriority = factory.createTupleData("RealtimeLabels.max.gc.thread.priority", Messages.getString("RealtimeLabels.max.gc.thread.priority"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$

		// The only series placed on the discrete time axis pair.
		cycleIntervals = factory.createTupleData("RealtimeLabels.cycle.intervals", Messages.getString("RealtimeLabels.cycle.intervals"), discreteTimePair); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Each builder gets its own TupleMetaData instance: an ARITHMETIC table with the fields
		// MEAN, MIN and MAX.
		TupleMetaData meanFreeHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		meanFreeHeap.setTupleMetaData(meanFreeHeapMetaData);
		
		TupleMetaData minFreeHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		minFreeHeap.setTupleMetaData(minFreeHeapMetaData);
		
		TupleMetaData maxFreeHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		maxFreeHeap.setTupleMetaData(maxFreeHeapMetaData);
		
		TupleMetaData freeHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		freeHeap.setTupleMetaData(freeHeapMetaData);
		
		TupleMetaData meanFreeImmortalMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		meanFreeImmortal.setTupleMetaData(meanFreeImmortalMetaData);
		
		TupleMetaData minFreeImmortalMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		minFreeImmortal.setTupleMetaData(minFreeImmortalMetaData);
		
		TupleMetaData maxFreeImmortalMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		maxFreeImmortal.setTupleMetaData(maxFreeImmortalMetaData);
		
		TupleMetaData minpriorityMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		minpriority.setTupleMetaData(minpriorityMetaData);
		
		TupleMetaData maxpriorityMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		maxpriority.setTupleMetaData(maxpriorityMetaData);
		
		// From here the count series list TOTAL as well, so their table gives the sum across all
		// points in addition to mean, min and max.
		TupleMetaData objectsQueuedForFinalizationMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX,TupleMetaData.TableField.TOTAL});
		objectsQueuedForFinalization.setTupleMetaData(objectsQueuedForFinalizationMetaData);
		
		TupleMetaData softRefsClearedMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX,TupleMetaData.TableField.TOTAL});
		softRefsCleared.setTupleMetaData(softRefsClearedMetaData);
		
		TupleMetaData weakRefsClearedMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX,TupleMetaData.TableField.TOTAL});
		weakRefsCleared.setTupleMetaData(weakRefsClearedMetaData);
		
		TupleMetaData phantomRefsClearedMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX,TupleMetaData.TableField.TOTAL});
		phantomRefsCleared.setTupleMetaData(phantomRefsClearedMetaData);
		
		TupleMetaData classesUnloadedMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX,TupleMetaData.TableField.TOTAL});
		classesUnloaded.setTupleMetaData(classesUnloadedMetaData);
		
		TupleMetaData classloadersUnloadedMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX,TupleMetaData.TableField.TOTAL});
		classloadersUnloaded.setTupleMetaData(classloadersUnloadedMetaData);
		
		// cycleIntervals goes back to MEAN, MIN and MAX only.
		TupleMetaData cycleIntervalsMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		cycleIntervals.setTupleMetaData(cycleIntervalsMetaData);
		
	}

	boolean hasInitialTime() {
		return hasInitialTime;
	}

	/**
	 * Can be called more than once; each call replaces the stored time and leaves the flag true.
	 */
	void setInitialTime(long initialTimeMicros) {
		this.initialTimeMicros = initialTimeMicros;
		this.hasInitialTime = true;
	}

	long getInitialTimeMicros() {
		return initialTimeMicros;
	}

	/**
	 * Sends the activity through the handler's stored-point path and then calls
	 * handler.complete(). The completion is therefore issued on the same StoredPoints instance
	 * that handleEvent also stores into.
	 */
	void completeGCEvent(String eventLabel, int eventConstant, long id, String currentComment) {
		handler.handleGCActivity(eventLabel, eventConstant, id, currentComment);
		handler.complete();
	}

	/**
	 * Unlike completeGCEvent, this adds the activity point straight to the builder, plus an id
	 * point when the id is 0 or more, and calls no complete().
	 */
	void addCurrentGCEvent(String eventLabel, int eventConstant, long id, String currentComment) {
		handler.handleCurrentGCActivity(eventLabel, eventConstant, id, currentComment);
	}	

	/**
	 * Returns the parsed 'classes' attribute, or -1 when it is missing, empty or not a whole
	 * number.
	 */
	static long getClassesUnloaded(Attributes atts) {
		String classes = atts.getValue(CLASSES);
		return convertPositiveInteger(classes);
	}

	/**
	 * Same rule, applied to the 'classloaders' attribute.
	 */
	static long getClassLoadersUnloaded(Attributes atts) {
		String classes = atts.getValue(CLASSLOADERS);
		return convertPositiveInteger(classes);
	}

	/**
	 * The axis is moved first and its sequence UID read afterwards, so the GC number is paired
	 * with the UID the axis reports for the new position.
	 */
	void setXAxis(double timeMillis) {
		xAxis.setX(timeMillis);
		gcNumberConverter.addPoint(xAxis.getSequenceUID(), currentGCNumber);
	}

	/**
	 * Only a 'details' value equal to EVENT_OVERFLOW_OCCURRED produces an event, recorded with
	 * GC_OVERFLOW_EVENT; other warnings and a missing attribute are ignored.
	 */
	void handleWarning(Attributes atts, long timeMillis, String comment) {
		String details = atts.getValue(DETAILS);
		if(details != null && details.equals(GCEventHandler.EVENT_OVERFLOW_OCCURRED)) {
			handleEvent(GCEventHandler.EVENT_OVERFLOW_OCCURRED, GCEventHandler.GC_OVERFLOW_EVENT, timeMillis, comment);
		}	
	}

	/**
	 * Uses the handler's StoredPoints path, not the immediate path that handleCurrentEvent uses.
	 */
	void handleEvent(String eventLabel, int eventConstant, long timeMillis, String currentComment) {
		handler.handleEvent(eventLabel, eventConstant, timeMillis, currentComment);
	}

	/**
	 * Example: soft="3", weak absent and phantom="x" give 3, -1 and -1; the negatives are clamped
	 * to 0 and the total is 3. The sum is never negative, so unlike the per-kind getters it cannot
	 * signal a missing value.
	 */
	static long getRefsCleared(Attributes atts) {
		long s = getSoftRefsCleared(atts);
		long w = getWeakRefsCleared(atts);
		long p = getPhantomRefsCleared(atts);
		// missing or invalid counts contribute nothing to the total
		if(s < 0) s = 0;
		if(w < 0) w = 0;
		if(p < 0) p = 0;
		return s+w+p;
	}

	static long getSoftRefsCleared(Attributes atts) {
		return getRefsCleared(atts, SOFT);
	}

	static long getWeakRefsCleared(Attributes atts) {
		return getRefsCleared(atts, WEAK);
	}

	static long getPhantomRefsCleared(Attributes atts) {
		return getRefsCleared(atts, PHANTOM);
	}

	/**
	 * Shared lookup for the three per-kind getters; returns -1 when the attribute named by label
	 * is missing, empty or unparseable.
	 */
	static long getRefsCleared(Attributes atts, String label) {
		String str = atts.getValue(label);
		return convertPositiveInteger(str);
	}

	/**
	 * Reads 'objectsqueued'; returns -1 when it is absent or invalid.
	 */
	static long getFinalizedCount(Attributes atts) {
		String queuedString = atts.getValue(OBJECTS_QUEUED);
		return convertPositiveInteger(queuedString);
	}

	/**
	 * Null, "" and any text Long.parseLong rejects map to -1: "12" gives 12, while "1.5" gives -1
	 * through NumberFormatException. A parsed negative such as "-7" is returned as it is, so
	 * callers that test for a result below 0 treat it like a missing value.
	 */
	static long convertPositiveInteger(String val) {
		if ((val != null) && (val.length() > 0)) {
			try {
				return Long.parseLong(val);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Same contract using Double.parseDouble: "2.5" gives 2.5, while "abc" or "" gives -1.
	 */
	static double convertPositiveDouble(String val) {
		if ((val != null) && (val.length() > 0)) {
			try {
				return Double.parseDouble(val);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
}
