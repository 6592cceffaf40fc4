/*
 * Turns file open and close trace points into three time series under the IO subsystem data:
 * opens, closes, and a running count of files still open. handleTraceStart must run first, because
 * it builds the axis pairs that every series uses. An open entry stores the file name for its
 * thread, and the matching open exit pairs that name with a file reference and records the open
 * point in fileNames. A close entry removes the reference and links a close point to its open
 * point. After each open exit or close, the still-open series gets a point holding the size of
 * fileNames.
 */
package com.ibm.java.diagnostics.healthcenter.io;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IOTracePointHandler implements TracePointHandler {

	private static final Logger TRACE = LogFactory.getTrace(IOTracePointHandler.class);
	private static final String CLASSNAME = IOTracePointHandler.class.getName();
	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * Set by handleTraceStart and used only to build the axes; the props argument passed to
	 * handleTracePoint is not stored.
	 */
	private OutputProperties props;

	private AxisPair axisPair = null;
	/**
	 * Pairs the shared X axis with a numeric amount axis for the still-open count, while axisPair
	 * uses the binary axis for open and close events.
	 */
	private AxisPair stillOpenAxisPair = null;
	private XDataAxis xAxis = null;

	/**
	 * Holds the file name seen at an open entry, keyed by the reporting thread, until that
	 * thread's open exit consumes it.
	 */
	private final Map<TracedThread, ThreadState> threadStateMap = new HashMap<TracedThread, ThreadState>();
	/**
	 * Open data points keyed by file reference; an entry lives from open exit until a close with
	 * the same reference, so the map size is the still-open count.
	 */
	private final Map<Long, DataPoint> fileNames = new HashMap<Long, DataPoint>();

	public IOTracePointHandler() {
		// Nothing to do
	}

	/**
	 * A repeated call logs a warning and replaces both axis pairs rather than reusing them.
	 */
	public void handleTraceStart(DynamicSource source, TraceMetaData metadata, DataBuilder builder,
			OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTraceStart"); //$NON-NLS-1$

		this.props = props;

		// This handler produces all of its data under the same label, if
		// that label already exists in the data builder it must have been
		// postprocessed data from a resumed trace, so reset it
		DataBuilder topLevelData = builder.getTopLevelData(IOLabels.DATA_LABEL);
		if (topLevelData instanceof SubsystemData) {
			// createIOSubsystemData always supplies a perspective ID, so a builder under this
			// label with a null ID did not come from that method and is removed.
			if (((SubsystemData) topLevelData).getPerspectiveID() == null) {

				builder.removeData(IOLabels.DATA_LABEL);
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
				}
			}
		}

		if (xAxis != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", //$NON-NLS-1$
					"xAxis already exists"); //$NON-NLS-1$
		}
		xAxis = AxisUtil.prepareXAxis(this.props);

		final YDataAxis axis = AxisUtil.prepareBinaryAxis(this.props);
		final YDataAxis stillOpenAxis = factory.createYAxis(UnitLabels.NUMBER, UnitLabels.AMOUNT).createDataAxis(
				this.props, UnitLabels.AMOUNT);

		if (axisPair != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", //$NON-NLS-1$
					Messages.getString("IOTracePointHandler.axis.pair.already.exists")); //$NON-NLS-1$
		}
		// Both pairs share one X axis, so open, close and still-open points line up in time.
		stillOpenAxisPair = factory.createAxisPair(xAxis, stillOpenAxis);
		axisPair = factory.createAxisPair(xAxis, axis);

		TRACE.exiting(CLASSNAME, "handleTraceStart"); //$NON-NLS-1$
	}

	/**
	 * Any handled trace point passes through here, so the first one adds the subsystem builder and
	 * later ones reuse it.
	 */
	private SubsystemDataBuilder getIOSubsystemData(DataBuilder dataBuilder) {
		SubsystemDataBuilder ioSubsystemData;

		// Get or create the subsystem data element which contains all of the IO
		// data
		DataBuilder topLevelData = dataBuilder.getTopLevelData(IOLabels.DATA_LABEL);
		if (topLevelData instanceof SubsystemDataBuilder) {
			ioSubsystemData = (SubsystemDataBuilder) topLevelData;
		} else {
			ioSubsystemData = createIOSubsystemData();
			dataBuilder.addData(ioSubsystemData);
		}
		return ioSubsystemData;
	}

	private SubsystemDataBuilder createIOSubsystemData() {
		return factory.createSubsystemData(IOLabels.DATA_LABEL,
				"com.ibm.java.diagnostics.healthcenter.io.perspective.IOPerspective");
	}

	/**
	 * Three components report the same events under different IDs: IO 100/103/105, JAVA
	 * 315/318/320 and j9scar 35/136/140 map to close entry, open entry and open exit, in that
	 * order. Any other component or ID is ignored and creates no subsystem data.
	 */
	@Override
	public void handleTracePoint(DynamicSource dynamicsource, TraceMetaData metaData, TracePoint tracepoint,
			DataBuilder dataBuilder, OutputProperties props) {

		TRACE.entering(CLASSNAME, "handleTracePoint"); //$NON-NLS-1$
		final String component = tracepoint.getComponent();

		if ("IO".equals(component)) { //$NON-NLS-1$

			switch (tracepoint.getID()) {
				case 100:
					handleCloseEntryTrace(tracepoint, getIOSubsystemData(dataBuilder), metaData);
					break;
				case 103:
					handleOpenEntryTrace(tracepoint, getIOSubsystemData(dataBuilder));
					break;
				case 105:
					handleOpenExitTrace(tracepoint, getIOSubsystemData(dataBuilder), metaData);
					break;
			}
		}

		if ("JAVA".equals(component)) { //$NON-NLS-1$

			switch (tracepoint.getID()) {
				case 315:
					handleCloseEntryTrace(tracepoint, getIOSubsystemData(dataBuilder), metaData);
					break;
				case 318:
					handleOpenEntryTrace(tracepoint, getIOSubsystemData(dataBuilder));
					break;
				case 320:
					handleOpenExitTrace(tracepoint, getIOSubsystemData(dataBuilder), metaData);
					break;
			}
		}

		if ("j9scar".equals(component)) { //$NON-NLS-1$

			switch (tracepoint.getID()) {
				case 35:
					handleCloseEntryTrace(tracepoint, getIOSubsystemData(dataBuilder), metaData);
					break;
				case 136:
					handleOpenEntryTrace(tracepoint, getIOSubsystemData(dataBuilder));
					break;
				case 140:
					handleOpenExitTrace(tracepoint, getIOSubsystemData(dataBuilder), metaData);
					break;
			}
		}
		TRACE.exiting(CLASSNAME, "handleTracePoint"); //$NON-NLS-1$
	}

	// Only the per-thread state is discarded; open file data points are kept.
	public void handleMissingData(DynamicSource dynamicsource, TraceMetaData metaData, TracedThread thread,
			double fromTimestampMillis, int numberOfMissingSamples, DataBuilder builder, OutputProperties props) {

		// A null thread drops every pending file name; otherwise only that thread's is dropped.
		if (thread == null) {
			threadStateMap.clear();
		} else {
			threadStateMap.remove(thread);
		}
	}

	/**
	 * Replaces any earlier pending state for the thread, so two open entries without an exit keep
	 * only the second name.
	 */
	private void handleOpenEntryTrace(TracePoint tracepoint, DataBuilder dataBuilder) {
		final Object[] params = tracepoint.getParameters();
		if (params == null) {
			return;
		}
		final String filename = (String) params[0];

		final TracedThread thread = tracepoint.getThread();
		final ThreadState state = new ThreadState();
		state.setFilename(filename);
		threadStateMap.put(thread, state);
	}

	/**
	 * The thread state is removed before the parameters are checked, so a null parameter array
	 * still consumes the pending name. getThreadState creates a state when none exists, so with no
	 * earlier open entry the name comes from a fresh ThreadState.
	 */
	private void handleOpenExitTrace(TracePoint tracepoint, DataBuilder dataBuilder, TraceMetaData metaData) {
		final ThreadState threadState = getThreadState(tracepoint.getThread());
		String state_filename = null;

		if (threadState != null) {
			state_filename = threadState.getFilename();
			removeThreadState(tracepoint.getThread());
		}

		Object[] params = tracepoint.getParameters();
		if (params == null) {
			return;
		}

		Long fileRef;

		// For trace point 140 the file name comes first, so the file
		// reference is shifted by one index
		if (tracepoint.getID() == 140) {
			state_filename = (String) params[0];
			fileRef = (Long) params[1];
		} else {
			fileRef = (Long) params[0];
		}

		double timestamp = TraceAxisUtil.getTimestampMS(tracepoint, metaData);

		// Get or create the file open data
		final String fileOpenName = IOLabels.FILE_OPEN;
		// The open series is created on first use inside the IO subsystem builder.
		DataBuilder fileOpenData = dataBuilder.getData(fileOpenName);
		if (fileOpenData == null) {
			fileOpenData = new TwoDimensionalDataImpl(fileOpenName, axisPair);
			dataBuilder.addData(fileOpenData);
		}

		final IODataPointImpl dataPoint = new IODataPointImpl(0, timestamp, state_filename, axisPair);

		TwoDimensionalDataBuilder builder = (TwoDimensionalDataBuilder) fileOpenData;
		builder.addDataPointBuilder(dataPoint);

		// A reference already in the map was reopened with no close seen; the old point is closed
		// at this timestamp under the new file's name, and the map size stays the same. For
		// example, ref 7 opened twice counts as one still-open file.
		final DataPoint old = fileNames.put(fileRef, dataPoint);
		if (old != null) {
			final DataPoint closePoint = createFileCloseDataPoint(timestamp, dataBuilder, state_filename);
			((IODataPointImpl) old).setClosed(closePoint);
		}
		createStillOpenDataPoint(timestamp, dataBuilder);
	}

	/**
	 * A close whose reference is unknown, such as one opened before tracing began, adds no close
	 * point but still adds a still-open point.
	 */
	private void handleCloseEntryTrace(TracePoint tracepoint, DataBuilder dataBuilder, TraceMetaData metaData) {
		final double timestamp = TraceAxisUtil.getTimestampMS(tracepoint, metaData);

		Object[] params = tracepoint.getParameters();
		if (params == null) {
			return;
		}

		final Long fileRef = (Long) params[0];

		final DataPoint openPoint = fileNames.get(fileRef);

		if (openPoint != null) {

			// The open point's comment holds the name given at open, so the close point carries
			// the same name.
			final String comment = openPoint.getComment();
			fileNames.remove(fileRef);
			DataPoint closePoint = createFileCloseDataPoint(timestamp, dataBuilder, comment);
			((IODataPointImpl) openPoint).setClosed(closePoint);
		}
		createStillOpenDataPoint(timestamp, dataBuilder);
	}

	/**
	 * Adds a full-event point valued 0 to the close series, creating that series on first use, and
	 * returns the point so the caller can link it to its open point.
	 */
	private DataPoint createFileCloseDataPoint(double timestamp, DataBuilder dataBuilder, String name) {
		final String fileCloseName = IOLabels.FILE_CLOSE;
		DataBuilder data = dataBuilder.getData(fileCloseName);
		if (data == null) {
			data = new TwoDimensionalDataImpl(fileCloseName, axisPair);
			dataBuilder.addData(data);
		}
		final FullEventDataPoint point = new FullEventDataPoint(0, timestamp, name, axisPair);
		TwoDimensionalDataBuilder builder = (TwoDimensionalDataBuilder) data;
		builder.addDataPointBuilder(point);

		return point;
	}

	/**
	 * Example: opening refs 7 and 9 gives points of 1 and 2, closing 7 gives 1, and a close of
	 * unknown ref 5 then records 1 again.
	 */
	private void createStillOpenDataPoint(double timestamp, DataBuilder dataBuilder) {
		DataBuilder data = dataBuilder.getData(IOLabels.STILL_OPEN);
		if (data == null) {
			data = new TwoDimensionalDataImpl(IOLabels.STILL_OPEN, stillOpenAxisPair);
			dataBuilder.addData(data);
		}
		TwoDimensionalDataBuilder builder = (TwoDimensionalDataBuilder) data;

		builder.addDataPointBuilder(new DataPointImpl(0, timestamp, fileNames.size(), stillOpenAxisPair));
	}

	/**
	 * Never returns null; because a missing state is created and stored, the caller must remove it
	 * afterwards.
	 */
	private ThreadState getThreadState(TracedThread thread) {
		ThreadState state = threadStateMap.get(thread);
		if (state == null) {
			state = new ThreadState();
			threadStateMap.put(thread, state);
		}
		return state;
	}

	private void removeThreadState(TracedThread thread) {
		threadStateMap.remove(thread);
	}
}
