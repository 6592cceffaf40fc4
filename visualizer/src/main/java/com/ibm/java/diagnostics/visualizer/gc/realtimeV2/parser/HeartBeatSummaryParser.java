package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.realtime.util.Messages;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;

import org.xml.sax.Attributes;

/**
 * Parses the "summary" child of a heartbeat: the quantum pause times, the free heap and immortal
 * memory, the GC thread priorities and the reference, finalization and class unloading counts of
 * the heartbeat interval. Its points are added when the summary ends, at the heartbeat's time.
 */
class HeartBeatSummaryParser extends GCEventParser {
	private static final String SUMMARY = "summary"; //$NON-NLS-1$
	private static final String QUANTUM = "quantum"; //$NON-NLS-1$
	private static final String PRIORITY = "gcthreadpriority"; //$NON-NLS-1$
	private static final double MICROS_PER_MILLI = 1000;

	/** The quanta in the heartbeat, set by the heartbeat parser. */
	long quantumCount;
	/** The mean quantum pause of the heartbeat, in microseconds. */
	double meanPauseMicros;

	private final TupleDataBuilder minPause;
	private final TupleDataBuilder meanPause;
	private final TupleDataBuilder maxPause;
	/**
	 * Points wait here until the summary ends, because only then is the x axis moved to the
	 * heartbeat's time. 16 is just the starting capacity.
	 */
	private final StoredPoints points = new StoredPoints(16);

	HeartBeatSummaryParser(CommonData commonData, DataFactory factory, AxisPair timePair, AxisPair discreteNumberPair,
			AxisPair discreteTimePair, AxisPair activityPair, boolean interpolateTimestamps) {
		super(commonData);
		// The three pause series share one metadata object that marks them as the mean, min and
		// max of the same quantity.
		TupleMetaData pauseMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
		minPause = factory.createTupleData("RealtimeLabels.quantum.pause.min", Messages.getString("RealtimeLabels.quantum.pause.min"), timePair); //$NON-NLS-1$ //$NON-NLS-2$
		meanPause = factory.createTupleData("RealtimeLabels.quantum.pause.mean", Messages.getString("RealtimeLabels.quantum.pause.mean"), timePair); //$NON-NLS-1$ //$NON-NLS-2$
		maxPause = factory.createTupleData("RealtimeLabels.quantum.pause.max", Messages.getString("RealtimeLabels.quantum.pause.max"), timePair); //$NON-NLS-1$ //$NON-NLS-2$
		minPause.setTupleMetaData(pauseMetaData);
		meanPause.setTupleMetaData(pauseMetaData);
		maxPause.setTupleMetaData(pauseMetaData);
	}

	TupleDataBuilder[] getTuples() {
		return new TupleDataBuilder[] { minPause, meanPause, maxPause };
	}

	@Override
	void init(long micros, String initialComment, long intervalMicros) {
		super.init(micros, initialComment, intervalMicros);
		// Reset for every heartbeat, so a summary without a quantum element leaves a mean of zero
		// rather than the previous heartbeat's mean.
		meanPauseMicros = 0;
	}

	@Override
	boolean startElement(String uri, String localName, String name, Attributes atts, String comment) {
		if (QUANTUM.equals(name)) {
			// The mean is read once because it feeds both the mean series and meanPauseMicros.
			double mean = CommonData.convertPositiveDouble(atts.getValue("meanms")); //$NON-NLS-1$
			store(minPause, CommonData.convertPositiveDouble(atts.getValue("minms")), comment); //$NON-NLS-1$
			store(meanPause, mean, comment);
			store(maxPause, CommonData.convertPositiveDouble(atts.getValue("maxms")), comment); //$NON-NLS-1$
			// Only a readable (non-negative) mean replaces the value. For example, meanms="0.25"
			// gives 250 microseconds.
			if (mean >= 0) {
				meanPauseMicros = mean * MICROS_PER_MILLI;
			}
		} else if (CommonData.HEAP.equals(name)) {
			storeFree(atts, commonData.minFreeHeap, commonData.meanFreeHeap, commonData.maxFreeHeap, comment);
		} else if (CommonData.IMMORTAL.equals(name)) {
			storeFree(atts, commonData.minFreeImmortal, commonData.meanFreeImmortal, commonData.maxFreeImmortal, comment);
		} else if (PRIORITY.equals(name)) {
			store(commonData.minpriority, CommonData.convertPositiveInteger(atts.getValue("min")), comment); //$NON-NLS-1$
			store(commonData.maxpriority, CommonData.convertPositiveInteger(atts.getValue("max")), comment); //$NON-NLS-1$
		} else if (CommonData.CLASS_UNLOADING.equals(name)) {
			store(commonData.classesUnloaded, CommonData.getClassesUnloaded(atts), comment);
			store(commonData.classloadersUnloaded, CommonData.getClassLoadersUnloaded(atts), comment);
		} else if (CommonData.REFS_CLEARED.equals(name)) {
			store(commonData.softRefsCleared, CommonData.getSoftRefsCleared(atts), comment);
			store(commonData.weakRefsCleared, CommonData.getWeakRefsCleared(atts), comment);
			store(commonData.phantomRefsCleared, CommonData.getPhantomRefsCleared(atts), comment);
		} else if (CommonData.FINALIZATION.equals(name)) {
			store(commonData.objectsQueuedForFinalization, CommonData.getFinalizedCount(atts), comment);
		} else {
			// Other children fall to the base rule: they are accepted unless a new "gc" element
			// opens.
			return super.startElement(uri, localName, name, atts, comment);
		}
		return true;
	}

	/**
	 * The summary ends with its closing tag: its points are added at the heartbeat's time.
	 */
	@Override
	boolean endElement(String uri, String localName, String name, String comment) {
		if (SUMMARY.equals(name)) {
			// The x position must be set before the stored points are added. For example, 1500000
			// microseconds gives 1500.0 on the axis.
			commonData.setXAxis(timeMicros / MICROS_PER_MILLI);
			points.complete();
			// False ends this parser's element, so the dispatcher stops routing elements to it.
			return false;
		}
		return super.endElement(uri, localName, name, comment);
	}

	private void storeFree(Attributes atts, TupleDataBuilder min, TupleDataBuilder mean, TupleDataBuilder max, String comment) {
		store(min, CommonData.convertPositiveDouble(atts.getValue("minfree")), comment); //$NON-NLS-1$
		store(mean, CommonData.convertPositiveDouble(atts.getValue("meanfree")), comment); //$NON-NLS-1$
		store(max, CommonData.convertPositiveDouble(atts.getValue("maxfree")), comment); //$NON-NLS-1$
	}

	/** Missing or unreadable values (negative) give no point. */
	private void store(TupleDataBuilder tuple, double value, String comment) {
		if (value >= 0) {
			points.storePoint(tuple, value, comment);
		}
	}
}
