/*
 * Turns IO-related trace points into IO subsystem data: file-open and file-close event series, a
 * still-open count series, and file events sent to the marshaller's file event handler.
 * handleTraceStart must run first, because it builds the axis pairs that every series uses.
 * handleTracePoint routes three IDs per component to the open-entry, open-exit and close-entry
 * handlers. Open entry stores the filename per thread in threadStateMap; open exit reads it back
 * and maps the returned handle to the open data point in fileNames; close entry looks that handle
 * up, links a close point to the open point and drops the mapping.
 */
package com.ibm.java.diagnostics.healthcenter.io;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IOTracePointHandler implements TracePointHandler {

	private static final Logger TRACE = LogFactory.getTrace(IOTracePointHandler.class);
	private static final String CLASSNAME = IOTracePointHandler.class.getName();

	private static final DataFactory factory = DataFactory.getFactory();

	private OutputProperties props;

	/**
	 * Both pairs share xAxis; axisPair carries the open and close series, and stillOpenAxisPair
	 * carries the handle count. All three stay null until handleTraceStart runs.
	 */
	private AxisPair axisPair = null;
	private AxisPair stillOpenAxisPair = null;
	private XDataAxis xAxis = null;
	/**
	 * Holds a thread's filename from its open-entry trace point until its open-exit trace point,
	 * which may carry only a handle.
	 */
	private final Map<TracedThread, ThreadState> threadStateMap = new HashMap<TracedThread, ThreadState>();

	/**
	 * This maps the file handle to the datapoint for the open event.
	 * This allows the comment to be passed onto the close event.
	 */
	private final Map<Long, DataPoint> fileNames = new HashMap<Long, DataPoint>();

	@Override
	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {
		final String METHODNAME = "handleTraceStart";
		TRACE.entering(CLASSNAME, METHODNAME);

		// Kept for building the axes below; the props passed to later calls are not used.
		this.props = props;

		// clear existing IO data that has no perspective ID
		Data existingIOData = data.getTopLevelData(IOLabels.DATA_LABEL);
		// Only a SubsystemData whose perspective ID is null is removed; any other existing IO data
		// is kept and reused by getIOSubsystemData.
		if (existingIOData instanceof SubsystemData) {
			SubsystemData subsystemData = (SubsystemData) existingIOData;
			String perspectiveID = subsystemData.getPerspectiveID();
			if (perspectiveID == null) {
				data.removeData(IOLabels.DATA_LABEL);
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			}
		}

		// A repeat call only logs a warning and then replaces the axes, so series created earlier
		// keep the old pair.
		if(xAxis != null)
			TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, "xAxis already exists");
		xAxis = AxisUtil.prepareXAxis(this.props);
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(this.props);
		YAxis stillOpenYAxis = factory.createYAxis(UnitLabels.NUMBER, UnitLabels.AMOUNT);

		YDataAxis stillOpenYDataAxis = stillOpenYAxis.createDataAxis(this.props, UnitLabels.AMOUNT);

		if(axisPair != null)
			TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, Messages.getString("IOTracePointHandler.axis.pair.already.exists"));
		stillOpenAxisPair = factory.createAxisPair(xAxis, stillOpenYDataAxis);
		axisPair = factory.createAxisPair(xAxis, yAxis);

		TRACE.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Reuses the top-level IO builder when present, otherwise creates and attaches one, so every
	 * handler call appends to the same subsystem.
	 */
	private SubsystemDataBuilder getIOSubsystemData(DataBuilder parentData) {
		DataBuilder existingData = parentData.getTopLevelData(IOLabels.DATA_LABEL);
		SubsystemDataBuilder ioData;
		if (existingData instanceof SubsystemDataBuilder) {
			ioData = (SubsystemDataBuilder) existingData;
		} else {
			ioData = createIOSubsystemData();
			parentData.addData(ioData);
		}
		return ioData;
	}
	private SubsystemDataBuilder createIOSubsystemData() {
		SubsystemDataBuilder ioData = factory.createSubsystemData(IOLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.io.perspective.IOPerspective");
		return ioData;
	}

	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData meta,
			TracePoint tp, DataBuilder data, OutputProperties props) {
		final String METHODNAME = "handleTracePoint";
		final String component = tp.getComponent();
		// Components are compared with equals on the literal, so a null component matches nothing;
		// unlisted IDs are ignored and never create the IO subsystem data.
		if("IO".equals(component)) {
			switch(tp.getID())
			{
				case 100:
					handleCloseEntryTrace(tp, getIOSubsystemData(data), meta);
					break;
				case 103:
					handleOpenEntryTrace(tp, getIOSubsystemData(data), meta);
					break;
				case 105:
					handleOpenExitTrace(tp, getIOSubsystemData(data), meta);
					break;
				default:
					break;
			}
		}
		if("JAVA".equals(component)) {
			switch(tp.getID())
			{
				case 315:
					handleCloseEntryTrace(tp, getIOSubsystemData(data), meta);
					break;
				case 318:
					handleOpenEntryTrace(tp, getIOSubsystemData(data), meta);
					break;
				case 320:
					handleOpenExitTrace(tp, getIOSubsystemData(data), meta);
					break;
				default:
					break;
			}
		}
		if("j9scar".equals(component)) {
			switch(tp.getID())
			{
				case 35:
					handleCloseEntryTrace(tp, getIOSubsystemData(data), meta);
					break;
				case 136:
					handleOpenEntryTrace(tp, getIOSubsystemData(data), meta);
					break;
				case 140:
					handleOpenExitTrace(tp, getIOSubsystemData(data), meta);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData meta,
			TracedThread thread, double rawTimeStamp, int bytesMissing,
			DataBuilder data, OutputProperties props) {
		// A null thread means the gap cannot be tied to one thread, so every pending filename is
		// dropped. fileNames is left as it is, so handles opened before the gap still count as
		// open.
		if(thread == null)
			threadStateMap.clear();
		else
			threadStateMap.remove(thread);
	}

	private void handleOpenEntryTrace(TracePoint tp, DataBuilder ioData, TraceMetaData meta) {
		Object[] parms = tp.getParameters();
		if (parms == null) {
			return;
		}
		// The first parameter must be a String. A new ThreadState replaces any pending one, so two
		// entries on a thread without an exit keep only the later filename.
		String filename = (String) parms[0];
		TracedThread thread = tp.getThread();
		ThreadState state = new ThreadState();
		state.setFilename(filename);
		threadStateMap.put(thread, state);

		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		// Open entry sends its file event with a final argument of 0, and open exit sends 1.
		FileInternalObject file = new FileInternalObject((long)timestamp, filename, 0);

		MarshallerImpl.getMarshaller().getFileEventHandler().addEvent(file);

	}

	private void handleOpenExitTrace(TracePoint tp, DataBuilder ioData, TraceMetaData meta) {
		// getThreadState creates an empty state when none exists, so state is never null here.
		// filename is null when no open entry was seen, and the entry is removed either way.
		ThreadState state = getThreadState(tp.getThread());
		String filename = null;
		if (state != null) {
			filename = state.getFilename();
			removeThreadState(tp.getThread());
		}

		Object[] parameters = tp.getParameters();
		if (parameters == null) {
			return;
		}

		Long handle;

		// the j9scar open exit trace point carries the filename as well as the handle
		if(tp.getID() == 140)
		{
			// Of the dispatched IDs, only the j9scar open exit reaches this branch; its filename
			// overrides the per-thread one.
			filename = (String)parameters[0];
			handle = (Long)parameters[1];
		}
		else
		{
			handle = (Long)parameters[0];
		}


		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

		String label = IOLabels.FILE_OPEN;
		DataBuilder fileOpenData = ioData.getData(label);
		if (fileOpenData == null) {
			fileOpenData = new TwoDimensionalDataImpl(label, axisPair);
			ioData.addData(fileOpenData);
		}

		FileInternalObject file = new FileInternalObject((long)timestamp, filename, 1);

		MarshallerImpl.getMarshaller().getFileEventHandler().addEvent(file);

		// In event-only mode only the file event is recorded: no open point, no handle mapping and
		// no still-open point.
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()){ 
			return;
		}

		// The point stores the filename as its comment, and the close handlers read it back from
		// there.
		DataPointBuilder point = new IODataPointImpl(0, timestamp, filename, axisPair);
		((TwoDimensionalDataBuilder)fileOpenData).addDataPointBuilder(point);

		
		// FileStillOpen graph 
		DataPoint closedFileDataPoint = fileNames.put(handle, point); //returns old datapoint mapping to this handle
		// For example, if handle 7 maps to the open point for a.txt and reopens as b.txt with no
		// close in between, put returns the a.txt point. A close point for a.txt is made at the
		// new timestamp and linked, and the count stays at one.
		if (closedFileDataPoint != null) {
			//i.e. overwriting an existing handle. 
			DataPoint simulatedClosedDataPoint = createFileCloseDataPoint(timestamp, ioData, closedFileDataPoint.getComment());
			((IODataPointImpl)closedFileDataPoint).setClosed(simulatedClosedDataPoint);
		}
		createStillOpenDataPoint(timestamp, ioData);
	}

	private void handleCloseEntryTrace(TracePoint tp, DataBuilder ioData, TraceMetaData meta) {
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		Object[] parms = tp.getParameters();
		if (parms == null) {
			return;
		}
		// The first parameter must be a Long. A close with no matching open adds no close point,
		// but still adds a still-open point with an unchanged count.
		Long handle = (Long) parms[0];
		DataPoint point = fileNames.get(handle); // retrieve null if there is a mismatched close
		if (point != null) {
			String filename = point.getComment();

			//we overwrite handle mappings in FileOpenExit. we should be able to safely delete.
			fileNames.remove(handle);
			
			DataPoint closedDataPoint = createFileCloseDataPoint(timestamp, ioData, filename);
			((IODataPointImpl)point).setClosed(closedDataPoint);
		}

		// create File Still Open data point
		createStillOpenDataPoint(timestamp, ioData);
	}

	/**
	 * Create a data point for a file close event.
	 *
	 * @param timestamp The timestamp of the event.
	 * @param ioData The parent data object to append the event to.
	 * @param filename The name of the file that was closed.
	 * @return The data point that was added to the data.
	 */
	private DataPoint createFileCloseDataPoint(double timestamp,
			DataBuilder ioData, String filename) {
		// The close series is created lazily on first use and shares axisPair with the open
		// series.
		String label = IOLabels.FILE_CLOSE;
		DataBuilder fileCloseData = ioData.getData(label);
		if (fileCloseData == null) {
			fileCloseData = new TwoDimensionalDataImpl(label, axisPair);
			ioData.addData(fileCloseData);
		}

		// The y value is 0 and the filename is the comment. The point is returned so the caller
		// can link it to its open point through setClosed.
		DataPointBuilder dataPoint = new FullEventDataPoint(0, timestamp, filename, axisPair);
		((TwoDimensionalDataBuilder)fileCloseData).addDataPointBuilder(dataPoint);
		return dataPoint;
	}

	/** Append the "Still Open" data to the given ioData object given current
	 * active HashMap of file handles
	 */
	private void createStillOpenDataPoint(double timestamp,
			DataBuilder ioData) {
		// The series is created lazily with stillOpenAxisPair, and each point plots
		// fileNames.size(), the number of handles opened and not yet closed at this timestamp.
		DataBuilder stillOpenData = ioData.getData(IOLabels.STILL_OPEN);
		if (stillOpenData == null) {
			stillOpenData = new TwoDimensionalDataImpl(IOLabels.STILL_OPEN, stillOpenAxisPair);
			ioData.addData(stillOpenData);
		}
		((TwoDimensionalDataBuilder)stillOpenData).addDataPointBuilder(new DataPointImpl(0, timestamp, fileNames.size(), stillOpenAxisPair));
	}

	/**
	 * Inserts an empty state when the thread has none, so callers always get a non-null value;
	 * handleOpenExitTrace removes it straight after reading.
	 */
	private ThreadState getThreadState(TracedThread thread)
	{
		ThreadState state = threadStateMap.get(thread);
		if(state == null)
		{
			state = new ThreadState();
			threadStateMap.put(thread, state);
		}
		return state;
	}

	private void removeThreadState(TracedThread thread)
	{
		threadStateMap.remove(thread);
	}
}
