/*
 * Finds or creates the labelled two-dimensional series of a GC data model and appends points to
 * them. Each add method picks a series by label and one of the axis pairs built in the
 * constructor, builds a point from the thread state's sequence id, a timestamp and a value, and
 * adds it. The sequence id comes from incrementSequenceNumber, which stamps the state that later
 * points read. In event-only mode most add methods return without touching the model. The two
 * allocation methods are the exception: they still publish an allocation object to
 * ObjectAllocationEventHandler before stopping.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationInternalObject;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Logger;

public class GCModelUtil {

	private static final Logger TRACE = LogFactory.getTrace(GCModelUtil.class);

	private DataBuilder data;
	/**
	 * Always null, so every point built with it has no comment.
	 */
	private final String comment = null;
	/**
	 * Starts at -1 so that the first incrementSequenceNumber call hands out 0.
	 */
	private int sequenceNumber = -1;
	private AxisPair timeAxes;
	private AxisPair nativeTimeAxes;
	private AxisPair heapAxes;
	private AxisPair numberAxes;
	private AxisPair bytesAxes;
	private AxisPair flippedAxes;
	private AxisPair ageAxes;
	private AxisPair scopeAxes;
	private AxisPair reasonAxes;
	/**
	 * Copied into each series when it is created. Changing it through setEnabled affects only
	 * series created afterwards.
	 */
	private boolean isEnabled;
	/**
	 * Handed to allocation points so that they can search it for their stack traces.
	 */
	private DataBuilder rootData;
	private static ObjectAllocationInternalObject cachedOAEvent = null;
	private static boolean oaStackDetected = false;
	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * All axis pairs share the single x axis made here, so every series built by this class plots
	 * against the same x scale. The assert is checked only when assertions are enabled.
	 */
	public GCModelUtil(DataBuilder data, OutputProperties properties,
			TraceMetaData meta, DataBuilder rootData) {
		assert data != null;
		this.data = data;
		this.rootData = rootData;
		YDataAxis reasonAxis = GCAxes.prepareGCReasonsAxis(properties);
		YDataAxis timeAxis = GCAxes.prepareTimeAxis(properties);
		YDataAxis nativeTimeAxis = AxisUtil.prepareTimeAxis(properties);
		YDataAxis heapAxis = GCAxes.prepareHeapAxis(properties);
		YDataAxis numberAxis = GCAxes.prepareNumberAxis(properties);
		XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
		YDataAxis ageAxis = GCAxes.AGE_AXIS
				.createDataAxis(
						properties,
						com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages
								.getString("VGCAxes.number.of.flips")); //$NON-NLS-1$
		YDataAxis bytesAxis = GCAxes.prepareBytesAxis(properties);
		this.numberAxes = factory.createAxisPair(xAxis, numberAxis);
		this.timeAxes = factory.createAxisPair(xAxis, timeAxis);
		this.nativeTimeAxes = factory.createAxisPair(xAxis, nativeTimeAxis);
		this.heapAxes = factory.createAxisPair(xAxis, heapAxis);
		this.bytesAxes = factory.createAxisPair(xAxis, bytesAxis);
		this.reasonAxes = factory.createAxisPair(xAxis, reasonAxis);
		YDataAxis flippedAxis = GCAxes.prepareObjectsMovedAxis(properties);
		this.flippedAxes = factory.createAxisPair(xAxis, flippedAxis);
		this.ageAxes = factory.createAxisPair(xAxis, ageAxis);
		YDataAxis scopeAxis = GCAxes.prepareGCScopeAxis(properties);
		this.scopeAxes = factory.createAxisPair(xAxis, scopeAxis);
		this.isEnabled = data.isEnabled();
	}

	public TwoDimensionalDataBuilder getTimeTwoDimensionalData(String label) {
		return getTwoDimensionalData(label, this.timeAxes);
	}

	public TwoDimensionalDataBuilder getNativeTimeTwoDimensionalData(
			String label) {
		return getTwoDimensionalData(label, this.nativeTimeAxes);
	}

	public TwoDimensionalDataBuilder getNumberTwoDimensionalData(String label) {
		return getTwoDimensionalData(label, this.numberAxes);
	}

	public TwoDimensionalDataBuilder getHeapTwoDimensionalData(String label) {
		return getTwoDimensionalData(label, this.heapAxes);
	}

	public TwoDimensionalDataBuilder getScopeTwoDimensionalData(String label) {
		return getTwoDimensionalData(label, this.scopeAxes);
	}

	/**
	 * The label is looked up first, so repeated calls share one series. The axes argument is used
	 * only when the series is created, and an existing series keeps the axes it was made with.
	 * Data of another type stored under the same label makes the cast throw ClassCastException.
	 */
	public TwoDimensionalDataBuilder getTwoDimensionalData(String label,
			AxisPair axes) {
		TwoDimensionalDataBuilder twoDimensionalData = (TwoDimensionalDataBuilder) this.data
				.getData(label);
		if (twoDimensionalData == null) {
			twoDimensionalData = factory.createTwoDimensionalData(label, axes);
			twoDimensionalData.setEnabled(this.isEnabled);
			this.data.addData(twoDimensionalData);
		}
		return twoDimensionalData;
	}

	/**
	 * Like the other add methods, a missing series is created on the first point for its label.
	 */
	public void addFlippedDataPoint(ThreadState state, String label,
			double timestamp, double value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TwoDimensionalDataBuilder data = getTwoDimensionalData(label,
				this.flippedAxes);
		DataPointBuilder timePoint = this.flippedAxes.createDataPointBuilder(
				state.sequenceUID, timestamp, value, this.comment);
		data.addDataPointBuilder(timePoint);
	}

	public void addAgeDataPoint(ThreadState state, String label,
			double timestamp, double value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TwoDimensionalDataBuilder data = getTwoDimensionalData(label,
				this.ageAxes);
		DataPointBuilder timePoint = this.ageAxes.createDataPointBuilder(
				state.sequenceUID, timestamp, value, this.comment);
		data.addDataPointBuilder(timePoint);
	}

	/**
	 * Adds two heap points at the same timestamp under two labels. The value passed as
	 * usedHeapValue goes to the FREE_TENURED_HEAP_AFTER_GC label.
	 */
	public void addAfterTenuredInformation(ThreadState state, double timestamp,
			long usedHeapValue, long heapSizeValue) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_GC, timestamp,
				usedHeapValue);
		addHeapDataPoint(state, GCLabels.TENURED_SIZE, timestamp, heapSizeValue);
	}

	public void addNativeTimeDataPoint(ThreadState state, String label,
			double timestamp, double value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		// Negative durations are not plotted but reported through warnForNegativePause; zero is
		// plotted.
		if (value >= 0) {
			TwoDimensionalDataBuilder data = getNativeTimeTwoDimensionalData(label);
			DataPointBuilder timePoint = data.getAxisPair()
					.createDataPointBuilder(state.sequenceUID, timestamp, value,
							this.comment);
			data.addDataPointBuilder(timePoint);
		} else {
			warnForNegativePause(label, timestamp, value);
		}
	}

	public void addTimeDataPoint(ThreadState state, String label,
			double timestamp, double value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		if (value >= 0) {
			TwoDimensionalDataBuilder data = getTimeTwoDimensionalData(label);
			DataPointBuilder timePoint = data.getAxisPair()
					.createDataPointBuilder(state.sequenceUID, timestamp, value,
							this.comment);
			data.addDataPointBuilder(timePoint);
		} else {
			warnForNegativePause(label, timestamp, value);
		}
	}

	/**
	 * The timestamp is formatted as a Date of milliseconds since the epoch, and the long cast
	 * drops any fraction. For example, 1500.7 becomes 1500 ms.
	 */
	private void warnForNegativePause(String label, double timestamp,
			double value) {
		String template = com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages
				.getString("VGCModelUtil.adding.negative.time"); //$NON-NLS-1$
		String warning = MessageFormat.format(template, new Object[] { label,
				new Date((long) timestamp), value });
		GCModelUtil.TRACE.warning(warning);
	}

	/**
	 * The value is unboxed, so a null value throws NullPointerException.
	 */
	public void addHeapDataPoint(ThreadState state, String label,
			double timestamp, Long value, String comment) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TwoDimensionalDataBuilder data = getHeapTwoDimensionalData(label);
		DataPointBuilder compaction = this.heapAxes.createDataPointBuilder(
				state.sequenceUID, timestamp, value.longValue(), comment);
		data.addDataPointBuilder(compaction);
	}

	public void addHeapDataPoint(ThreadState state, String label,
			double timestamp, Long value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		addHeapDataPoint(state, label, timestamp, value, this.comment);
	}

	public void addScopeDataPoint(ThreadState state, String label,
			double timestamp, int value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TwoDimensionalDataBuilder data = getScopeTwoDimensionalData(label);
		DataPointBuilder scope = this.scopeAxes.createDataPointBuilder(
				state.sequenceUID, timestamp, value, this.comment);
		data.addDataPointBuilder(scope);
	}

	public void addNumberDataPoint(ThreadState state, String label,
			double timestamp, Long value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TwoDimensionalDataBuilder data = getTwoDimensionalData(label,
				this.numberAxes);
		DataPointBuilder number = this.numberAxes.createDataPointBuilder(
				state.sequenceUID, timestamp, value.longValue(), this.comment);
		data.addDataPointBuilder(number);
	}

	public void addByteDataPoint(ThreadState state, String label,
			double timestamp, Long value) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TwoDimensionalDataBuilder data = getTwoDimensionalData(label,
				this.bytesAxes);
		DataPointBuilder bytes = this.bytesAxes.createDataPointBuilder(
				state.sequenceUID, timestamp, value.longValue(), this.comment);
		data.addDataPointBuilder(bytes);
	}

	/**
	 * Stores the two thresholds as string entries rather than as points. With always false,
	 * nothing is written once a low threshold entry exists, so the first values seen are kept.
	 * With always true, both entries are replaced. Each entry is removed before it is added again,
	 * so the new value takes the place of the old one. Null thresholds throw on toString.
	 */
	public void addAllocationThresholdSettings(ThreadState state,
			Long lowThreshold, Long highThreshold, boolean always) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		if ((!always) && (this.data.getData("low_allocation_threshold") != null)) {
			return;
		}
		StringDataImpl low = new StringDataImpl("low_allocation_threshold",
				lowThreshold.toString());
		this.data.removeData("low_allocation_threshold");
		this.data.addData(low);
		StringDataImpl high = new StringDataImpl("high_allocation_threshold",
				highThreshold.toString());
		this.data.removeData("high_allocation_threshold");
		this.data.addData(high);
	}

	/**
	 * The series is found or created, and the allocation object is published, before the
	 * event-only check. So both happen in either mode; only the point itself is skipped, and null
	 * is returned in event-only mode. Calling getFullStack and getStackTop here triggers the
	 * point's stack trace search at once.
	 */
	public AllocationThresholdDataPointImpl addLargeAllocationDataPoint(
			ThreadState state, String label, double timestamp, Long value,
			Long lowThreshold, Long highThreshold) {
		TwoDimensionalDataBuilder data = getTwoDimensionalData(label,
				this.bytesAxes);
		AllocationThresholdDataPointImpl bytes = new AllocationThresholdDataPointImpl(
				state.sequenceUID, timestamp, value.longValue(), this.bytesAxes,
				lowThreshold.longValue(), highThreshold.longValue(), this.rootData);

		// Passes null in the position where the out-of-line variant passes the class name. The raw
		// x and y values are cast to long.
		ObjectAllocationEventHandler
				.setCachedObject(new ObjectAllocationInternalObject(null,
						(long) bytes.getRawX(), bytes.getFullStack(), (long) bytes
								.getRawY(), bytes.getStackTop()));

		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return null;
		}
		data.addDataPointBuilder(bytes);
		return bytes;
	}

	/**
	 * Publishes the allocation object before checking event-only mode, in the same way as
	 * addLargeAllocationDataPoint.
	 */
	public OutOfLineAllocationDataPoint addOutOfLineAllocationDataPoint(
			ThreadState state, double timestamp, Long objectSize,
			Long classAddress, String className) {
		TwoDimensionalDataBuilder data = getTwoDimensionalData(
				GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION, this.bytesAxes);
		OutOfLineAllocationDataPoint ooldp = new OutOfLineAllocationDataPoint(
				state.sequenceUID, timestamp, objectSize.longValue(),
				this.bytesAxes, classAddress, className, this.rootData);

		ObjectAllocationEventHandler
				.setCachedObject(new ObjectAllocationInternalObject(ooldp.getClassName(),
						(long) ooldp.getRawX(), ooldp.getFullStack(), (long) ooldp
								.getRawY(), ooldp.getStackTop()));

		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return null;
		}

		data.addDataPointBuilder(ooldp);
		// The same point is added twice: once to the shared out-of-line series, and once to a
		// per-class series nested under it. The per-class series is looked up with getTopLevelData
		// and is created the first time a class name appears.
		DataBuilder classData = data.getTopLevelData(className);
		if (classData == null) {
			classData = factory.createTwoDimensionalData(className,
					this.bytesAxes);
			data.addData(classData);
		}
		((TwoDimensionalDataBuilder) classData).addDataPointBuilder(ooldp);
		return ooldp;
	}

	public void addReasonDataPoint(ThreadState state, String label,
			double timestamp, int reason) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TwoDimensionalDataBuilder data = getTwoDimensionalData(label,
				this.reasonAxes);
		DataPointBuilder gcreason = this.reasonAxes.createDataPointBuilder(
				state.sequenceUID, timestamp, reason, this.comment);
		data.addDataPointBuilder(gcreason);
	}

	/**
	 * One counter is shared by every state passed in. For example, three calls, whatever the
	 * states, leave the last one with sequenceUID 2.
	 */
	public void incrementSequenceNumber(ThreadState state) {
		this.sequenceNumber += 1;
		state.sequenceUID = this.sequenceNumber;
	}

	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
	}
}
