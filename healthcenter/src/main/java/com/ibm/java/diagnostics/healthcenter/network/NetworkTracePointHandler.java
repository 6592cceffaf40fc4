/*
 * Turns JVM "IO" trace points into per-socket network charts: each socket handle gets its own
 * series holder under a network subsystem node, holding open, close, send and receive series. The
 * network node also holds one series that counts the sockets currently tracked as open.
 * handleTraceStart must run first, because it builds the shared x axis and the three axis pairs
 * that every data point uses. handleTracePoint then dispatches each trace point by ID to a
 * handler, which fetches or creates the network node, updates the socketNames map of open points
 * and appends points. Receive entry and exit trace points are paired per thread through
 * threadStateMap, which handleMissingData clears when trace data is lost.
 */
package com.ibm.java.diagnostics.healthcenter.network;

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
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;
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
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkTracePointHandler implements TracePointHandler
{
	
	/** Logger */
	private static final Logger TRACE = LogFactory.getTrace(NetworkTracePointHandler.class);
	private static final String CLASSNAME = NetworkTracePointHandler.class.getName();
	
	/**
	 * Shared factory used to build the network node, the still-open y axis and the axis pairs.
	 */
	private static final DataFactory factory = DataFactory.getFactory();
	
	/**
	 * Output properties captured at trace start; every axis is prepared from them.
	 */
	private OutputProperties props;
	
	/**
	 * Pairs the shared x axis with a binary y axis; socket holders and open and close points use
	 * it. It stays null until handleTraceStart runs.
	 */
	private AxisPair axisPair = null;
	/**
	 * Pairs the x axis with the numeric axis used for the still-open count series.
	 */
	private AxisPair stillOpenAxisPair = null;
	/**
	 * Pairs the x axis with an amount axis; send and receive points carry byte counts on it.
	 */
	private AxisPair dataAxisPair = null;
	/**
	 * Shared by all three pairs so every series lines up on one time axis. A non-null value at
	 * trace start only logs a warning and is then replaced.
	 */
	private XDataAxis xAxis = null;
	
	/* socketNames maps each socket handle to the last point of its "socket open" data item.
	 * When the socket is closed, setClosed is called on that point with the matching "socket close" point.
	 */
	private final HashMap<TracedThread, ThreadState> threadStateMap = new HashMap<TracedThread, ThreadState>();
	private final Map<Long, DataPoint> socketNames = new HashMap<Long, DataPoint>();

	/**
	 * Builds the axes before any trace point is handled. Leftover network data whose perspective
	 * ID is null is treated as stale and removed, so the next getNetworkSubsystemData call creates
	 * a fresh node.
	 */
	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props)
	{
		final String METHODNAME = "handleTraceStart"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		
		this.props = props;		
		
		Data existingNetworkData = data.getTopLevelData(NetworkLabels.DATA_LABEL);
		if(existingNetworkData instanceof SubsystemData) {
			SubsystemData subsystemData = (SubsystemData)existingNetworkData;
			String perspectiveID =  subsystemData.getPerspectiveID();
			if(perspectiveID == null) {
				data.removeData(NetworkLabels.DATA_LABEL);
				if(TRACE.isLoggable(Level.FINE))
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
			}
		}
		
		// A repeated start is allowed: after the warning, the old axis and pairs are overwritten.
		if(xAxis!=null) {
			TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, "xAxis already exists");
		}
		xAxis = AxisUtil.prepareXAxis(this.props);
		
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(this.props);
		// The still-open count gets its own number axis rather than the binary one, because its
		// values are counts of sockets.
		YAxis stillOpenYAxis = factory.createYAxis(UnitLabels.NUMBER, UnitLabels.NUMBER, 2);
		YDataAxis stillOpenYDataAxis = stillOpenYAxis.createDataAxis(this.props, UnitLabels.AMOUNT);
		
		
        YDataAxis dataYDataAxis = AxisUtil.prepareAmountAxis(this.props);
		
		if(axisPair!=null){
			TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, Messages.getString("NetowrkTracePointHandler.axis.pair.already.exists")); //$NON-NLS-1$
		}
		stillOpenAxisPair = factory.createAxisPair(xAxis, stillOpenYDataAxis);
		dataAxisPair = factory.createAxisPair(xAxis, dataYDataAxis);
		axisPair = factory.createAxisPair(xAxis, yAxis);
     
		TRACE.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Returns the network node, creating and attaching it on first use. When the node already
	 * exists and sockets are tracked, updateOnReset re-anchors their open points at this
	 * timestamp. This runs on every dispatched trace point, so while sockets are open each handled
	 * point also appends a still-open count point here, besides the one the handler writes.
	 */
	private SubsystemDataBuilder getNetworkSubsystemData(DataBuilder parentData, double timestamp) {
		
		final String METHODNAME = "getNetworkSubsystemData"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		
		SubsystemDataBuilder networkData;
		
		DataBuilder existingData = parentData.getTopLevelData(NetworkLabels.DATA_LABEL);
		
		if(existingData instanceof SubsystemDataBuilder) {
			networkData = (SubsystemDataBuilder)existingData;
			if(!socketNames.isEmpty()){
				updateOnReset(networkData, timestamp);
			}
		} else {
			networkData = createNetworkSubsystemData();
			parentData.addData(networkData);
		}
		
		TRACE.exiting(CLASSNAME, METHODNAME);
		return networkData;
	}

	/**
	 * For each tracked handle, uses the stored point's comment as the socket name to find its
	 * holder, then calls createSocketOpenDataPoint. If that socket's last open point is still
	 * open, the same point comes back and the entry does not change. If the open series was
	 * emptied or its last point closed, a new open point at this timestamp is added and stored in
	 * the entry. Example: handle 7 whose open series was cleared gets a fresh open point at the
	 * current time.
	 */
	private void updateOnReset(SubsystemDataBuilder networkData, double timestamp){
		final String METHODNAME = "updateOnReset"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);

		for (Map.Entry<Long, DataPoint> entry : socketNames.entrySet()) {
			String socketName = entry.getValue().getComment();
			DataBuilder socketData = getSocketData(socketName, networkData);
			/* Create a socketOpen data point at this timestamp for each socket that is still open.
			 */
			entry.setValue(createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		
		// Now write the still open data
		createStillOpenDataPoint(timestamp, networkData);
		TRACE.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Creates the network node with the network perspective ID attached; handleTraceStart removes
	 * an existing node only when its perspective ID is null.
	 */
	private SubsystemDataBuilder createNetworkSubsystemData(){	
		final String METHODNAME = "createNetworkSubsystemData"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		
		SubsystemDataBuilder networkData = factory.createSubsystemData(
				NetworkLabels.DATA_LABEL,
				"com.ibm.java.diagnostics.healthcenter.network.perspective.NetworkPerspective"
				);

		TRACE.exiting(CLASSNAME, METHODNAME);
		
		return networkData;
	}
	
	/**
	 * Only component "IO" is handled. IDs not listed are ignored without creating the network
	 * node. IDs grouped together share a handler, which reads the address and port by ID. The
	 * timestamp here feeds getNetworkSubsystemData; each handler recomputes it from the trace
	 * point.
	 */
	public void handleTracePoint(
			@SuppressWarnings("unused") DynamicSource source,
			final TraceMetaData meta,
			final TracePoint tp,
			DataBuilder data,
			@SuppressWarnings("unused") OutputProperties props)
			{
		final String METHODNAME = "handleTracePoint"; //$NON-NLS-1$
		
		final String component = tp.getComponent();
		final double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		if("IO".equals(component)) {
			switch(tp.getID()) {
			case(2):
				handleOpenExitTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case(3):
			case(4):
			case(5):
				handleBindEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case(16):
			case(17):
			case(18):
				handleConnectEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case(23):
				handleReceiveExitTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case(47):
				handleCloseEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case (111):
			case (112):
			case (113):
				handleAcceptExitTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case(119):
				handleReceiveEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case(120):
				handleSendEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			}
		}
	}
	
	/**
	 * Lost trace data may drop a receive exit, so pending receive states are discarded: all of
	 * them when the thread is unknown, otherwise only that thread's. A later receive exit then
	 * finds no socket name and is skipped, rather than being credited to a stale socket.
	 */
	public void handleMissingData(
			DynamicSource source,
			TraceMetaData traceMetaData,
			TracedThread currentThread,
			double timestamp,
			int bytesMissing,
			DataBuilder dataBuilder,
			OutputProperties props) 
	{
		final String METHODNAME = "handleMissingData"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);

		if ( currentThread == null ) {
			threadStateMap.clear();
		} else {
			threadStateMap.remove(currentThread);
		}
		
		TRACE.exiting(CLASSNAME, METHODNAME);
		
	}
	
	/**
	 * Open exit: parameter 0 is the new socket's handle, and its decimal string is the socket
	 * name. The socket holder is created even in event-only mode, but no points are written in
	 * that mode. If the handle is already tracked, its old open point is closed at this timestamp
	 * and a new one is opened.
	 */
	private void handleOpenExitTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta){
		final String METHODNAME = "handleOpenExitTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		
		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		
		Long handle = (Long)parms[0];
		String socketname = parms[0].toString();

		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		DataBuilder socketData = getSocketData(socketname, networkData, tp);
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode())
			return;
		
		DataPointBuilder point = createSocketOpenDataPoint(timestamp, socketData, socketname);
		
		// Example: handle 7 opened at 10 ms gives point P1. A second open at 20 ms gets P1 back
		// from createSocketOpenDataPoint because it is still open, so put returns P1 and P1 is
		// closed at 20 ms. The next call then sees a closed last point, adds P2 at 20 ms, and P2
		// replaces P1 in the map.
		DataPoint closedSocketDataPoint = socketNames.put(handle, point);
		
		/* if we have seen an open trace for this socketname before we need to close the socket and open it again
		 * to denote a different socket with the same name
		 */
		if(closedSocketDataPoint!=null){
			DataPoint simulatedClosedDataPoint = createSocketCloseDataPoint(timestamp, socketData, socketname);
			((NetworkDataPointImpl)closedSocketDataPoint).setClosed(simulatedClosedDataPoint);
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketname));
		}
		
		createStillOpenDataPoint(timestamp, networkData);
		TRACE.exiting(CLASSNAME, METHODNAME);
	}

	
	
	/**
	 * Bind entry; in event-only mode nothing is done. ID 4 carries a text address at index 1 and
	 * the port at 2. ID 5 carries the port at 1 and eight address values at 3 to 10, joined as hex
	 * with colons. ID 3 carries only the handle.
	 */
	private void handleBindEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta){
		final String METHODNAME = "handleBindEntryTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode())
			return;
		
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		boolean addrAndPortPresent = false;
		Long port = null;
		String address = null;
		
		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		
		Long handle = (Long)parms[0];
		
		/* The address and port sit at different positions in the
		 * parameters for each trace point ID.
		 */
		
		switch(tp.getID()) {
		case (4):
			addrAndPortPresent  = true;
			port = (Long)parms[2];
			address = (String)parms[1];
			break;
		case(5):
			addrAndPortPresent  = true;
			port = (Long)parms[1];
			address = "";
			// The loop appends seven groups, each followed by a colon, and the last group is
			// appended without one. Example: values 0xfe80, 0, 0, 0, 0, 0, 0, 1 give
			// "fe80:0:0:0:0:0:0:1".
			for (int i=3;i<10;i++){
				address += Long.toHexString((Long)parms[i]);
				address += ":";
			}
			address += Long.toHexString((Long)parms[10]);
			break;
		default:

			addrAndPortPresent = false;
			break;
		}

		// The socket name is the handle's decimal string, the same name every other handler uses
		// for that handle.
		String socketName = handle.toString();
		
		// get the socketData
		NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl) getSocketData(socketName, networkData, tp);
		
		// Only an untracked handle gets an open point; an already open socket keeps its point, so
		// a bind does not restart its open interval.
		DataPoint point = socketNames.get(handle);
		
		if(point==null){
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		
         
		// Now write the still open data
		createStillOpenDataPoint(timestamp,  networkData);
		// Address and port are stored on the socket's holder, so a later bind or connect on the
		// same handle overwrites them.
		if (addrAndPortPresent) {
			socketData.setPort(port);
			socketData.setIPAddress(address);
		}
		TRACE.exiting(CLASSNAME, METHODNAME);
	}

	
	/**
	 * Connect entry uses the same parameter layout as bind, with IDs 17 and 18 in place of 4 and
	 * 5; ID 16 carries no address. Unlike bind, parameters are parsed before the event-only check,
	 * and that check still returns before anything is written.
	 */
	private void handleConnectEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		final String METHODNAME = "handleConnectEntryTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);

		boolean addrAndPortPresent = false;
		Long port = null;
		String address = null;
		
		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		
		Long handle = (Long)parms[0];
		
		/* The address and port sit at different positions in the
		 * parameters for each trace point ID.
		 */
		switch(tp.getID()) {
		case(17):
			addrAndPortPresent  = true;
			port = (Long)parms[2];
			address = (String)parms[1];
			break;
		case(18):
			addrAndPortPresent  = true;
			port = (Long)parms[1];
			address = "";
			for (int i=3;i<10;i++){
				address += Long.toHexString((Long)parms[i]);
				address += ":";
			}
			address += Long.toHexString((Long)parms[10]);
			break;
		default:
			addrAndPortPresent = false;
			break;
		}

		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode())
			return;
		
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

		String socketName = handle.toString();
		  
		// get the socketData
		NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl) getSocketData(socketName, networkData, tp);
		
		DataPoint point = socketNames.get(handle);
		
		if(point==null){
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		
		// Now write the still open data
		createStillOpenDataPoint(timestamp, networkData);
		if(addrAndPortPresent){
			socketData.setPort(port);
			socketData.setIPAddress(address);
		}
		TRACE.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Close entry: only a tracked handle gets a close point, which is linked to its open point. A
	 * close for an untracked handle writes no close point but still records the open count.
	 */
	private void handleCloseEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		final String METHODNAME = "handleCloseEntryTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);

		// write closed point at the right point.
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		//parameters are (handle of socket closing)
		String socketname = null;
		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		
		Long handle = (Long)parms[0];
		
		DataPoint point = socketNames.get(handle);
		
		if(point!=null){
			socketname = handle.toString();
			// Removing the handle before createStillOpenDataPoint runs makes the recorded count
			// exclude this socket; for example, three tracked sockets drop to 2 at the close time.
			socketNames.remove(handle);
			NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl) getSocketData(handle.toString(), networkData, tp);
			DataPoint closedDataPoint = createSocketCloseDataPoint(timestamp, socketData, socketname);
			((NetworkDataPointImpl)point).setClosed(closedDataPoint);
		}
		
		createStillOpenDataPoint(timestamp, networkData);
		TRACE.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Accept exit: parameter 0 is the listening socket's handle and parameter 1 the accepted
	 * socket's. ID 112 has a text address at index 3 and the port at 4. ID 113 has the port at 3
	 * and eight address values at 5 to 12, joined as hex with colons. ID 111 has no address.
	 */
	private void handleAcceptExitTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		final String METHODNAME = "handleAcceptExitTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		
		boolean addrAndPortPresent = false;
		Long port = null;
		String address = null;
		
		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		
		String newSocketname = parms[1].toString(); // this will become the socketname of the *new* socketData
		Long oldHandle = (Long)parms[0]; // handle of server socket
		Long newHandle = (Long)parms[1]; // handle of new socket
		
		/* The address and port sit at different positions in the
		 * parameters for each trace point ID.
		 */
		
		switch(tp.getID()) {
		case(112):
			addrAndPortPresent  = true;
			port = (Long)parms[4];
			address = (String)parms[3];
			break;
		case(113):
			addrAndPortPresent  = true;
			port = (Long)parms[3];
			address = "";
			for (int i=5;i<12;i++){
				address += Long.toHexString((Long)parms[i]);
				address += ":";
			}
			address += Long.toHexString((Long)parms[12]);
			break;
		default:
			addrAndPortPresent = false;
			break;
		}

		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

		// The listening socket's holder is marked with setServerSocket and, if the handle is
		// untracked, given a tracked open point. This happens even in event-only mode, because the
		// mode check comes later.
		if(oldHandle!=null){
			//first make sure that oldSocket existed
			String socketName = oldHandle.toString();
			DataBuilder oldSocketData = getSocketData(socketName, networkData, tp);
			((NetworkTwoDimensionalDataImpl) oldSocketData).setServerSocket();
			DataPoint point = socketNames.get(oldHandle);
			if(point==null){
				if(point==null){
					socketNames.put(oldHandle, createSocketOpenDataPoint(timestamp, oldSocketData, socketName));
				}
			}
		}
		
		// Now start on the new socketData
		DataBuilder socketData = getSocketData(newSocketname, networkData, tp);
		((NetworkTwoDimensionalDataImpl) socketData).setServer();
		if(addrAndPortPresent){
			((NetworkTwoDimensionalDataImpl) socketData).setIPAddress(address);
			((NetworkTwoDimensionalDataImpl) socketData).setPort(port);
		}
		DataPointBuilder point = createSocketOpenDataPoint(timestamp, socketData, newSocketname);
		
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()){
			return;
		}
		
		// Same reopen handling as handleOpenExitTrace: if the handle is already tracked, its
		// earlier point is closed and a new one is opened at this timestamp.
		DataPoint closedSocketDataPoint = socketNames.put(newHandle, point);
		
		/* if we have seen an open trace for this socketname before we need to close the socket and open it again
		 * to denote a different socket with the same name
		 */
		if(closedSocketDataPoint!=null){
			DataPoint simulatedClosedDataPoint = createSocketCloseDataPoint(timestamp, socketData, newSocketname);
			((NetworkDataPointImpl)closedSocketDataPoint).setClosed(simulatedClosedDataPoint);
			socketNames.put(newHandle, createSocketOpenDataPoint(timestamp, socketData, newSocketname));
		}
		
		createStillOpenDataPoint(timestamp, networkData);
		TRACE.exiting(CLASSNAME, METHODNAME);

	}
	
	/**
	 * Receive entry only records which socket the thread is reading from; the byte count arrives
	 * with the matching exit on the same thread. A later entry on the same thread replaces the
	 * pending state, and in event-only mode nothing is recorded.
	 */
	private void handleReceiveEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		final String METHODNAME = "handleReceiveEntryTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		
		Long handle = (Long)parms[0];
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode())
			return;
		
		TracedThread thread = tp.getThread();
		ThreadState state = new ThreadState();
		state.setSocketname(handle.toString());
		threadStateMap.put(thread, state);
		   
		TRACE.exiting(CLASSNAME, METHODNAME);
		}
	
	/**
	 * Receive exit: parameter 0 is the byte count. getThreadState creates an empty state if none
	 * was pending, so a missing entry shows up as a null socket name rather than a null state, and
	 * the point is then dropped.
	 */
	private void handleReceiveExitTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		final String METHODNAME = "handleReceiveExitTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);

		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		ThreadState state = getThreadState(tp.getThread());
		String socketName = null;
		
		if(state!=null){
			socketName = state.getSocketname();
			// The state is removed before the parameter and mode checks, so a pending entry never
			// outlives its exit, even when the exit is skipped.
			removeThreadState(tp.getThread());
		}

		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		
		Long dataLengthInBytes	= (Long)parms[0];
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode())
			return;
		
		if (socketName==null) {
			return;
		}

		// write a dataPoint
		DataBuilder socketData = getSocketData(socketName, networkData, tp);

		// Socket names are decimal strings of handles, so parsing gives back the map key; for
		// example, "7" gives 7L.
		Long handle = Long.parseLong(socketName);
		
		DataPoint point = socketNames.get(handle);
		
		if(point==null){
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		// The receive point's y value is the byte count on the amount axis.
		createSocketReceiveDataPoint(timestamp, socketData, socketName, dataLengthInBytes);	            
		createStillOpenDataPoint(timestamp, networkData);
		TRACE.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Send entry: parameter 0 is the handle and parameter 2 the byte length. The length is known
	 * at entry, so no per-thread pairing is needed as it is for receive. An untracked handle gets
	 * an open point first.
	 */
	private void handleSendEntryTrace (TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		final String METHODNAME = "handleSendEntryTrace"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHODNAME);
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		Object[] params = tp.getParameters();
		if(params==null){
			return;
		}
		//params[0] is the handle, params[2] the length
		Long handle = (Long)params[0];
		Long dataLengthInBytes = (Long)params[2];
		if(MarshallerImpl.getMarshaller().isEventOnlyMode())
			return;
		
		String socketName = handle.toString();
		  
		// get the socketData
		DataBuilder socketData = getSocketData(socketName, networkData, tp);
				
		DataPoint point = socketNames.get(handle);
		
		if(point==null){
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
	       
		// Now write the still open data
		createStillOpenDataPoint(timestamp, networkData);
		
		createSocketSendDataPoint(timestamp, socketData, socketName, dataLengthInBytes);
		TRACE.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Returns the socket's current open point on the binary axis, adding one only when the open
	 * series is missing or empty or its last point has been closed. Otherwise the existing
	 * unclosed point is returned, so two calls without a close in between return the same point
	 * and add nothing.
	 */
	private DataPointBuilder createSocketOpenDataPoint(double timestamp, DataBuilder socketData, String socketname){
		String label = NetworkLabels.SOCKET_OPEN;

	    DataBuilder socketOpenData  = socketData.getData(label);
	    if (socketOpenData == null) {
			socketOpenData = new TwoDimensionalDataImpl(label, axisPair);
			socketData.addData(socketOpenData);
			DataPointBuilder point = new NetworkDataPointImpl(0, timestamp, socketname, axisPair);
			((TwoDimensionalDataBuilder)socketOpenData).addDataPointBuilder(point);
			return point;
		} else {
			if(socketOpenData.isEmpty()){
				DataPointBuilder point = new NetworkDataPointImpl(0, timestamp, socketname, axisPair);
				((TwoDimensionalDataBuilder)socketOpenData).addDataPointBuilder(point);
				return point;
			}else{
				DataPointBuilder point = ((TwoDimensionalDataBuilder)socketOpenData).getLastDataPoint();
				// The cast holds because the points this method adds to the open series are
				// NetworkDataPointImpl.
				if(((NetworkDataPointImpl)point).isClosed()){
					// this point has been reopened
					point = new NetworkDataPointImpl(0, timestamp, socketname, axisPair);
					((TwoDimensionalDataBuilder)socketOpenData).addDataPointBuilder(point);
				}
				return point;
			}
			
		}
	}

	/**
	 * Each call appends a close event point, creating the close series on first use; callers link
	 * the point to its open point through setClosed.
	 */
	private DataPoint createSocketCloseDataPoint(double timestamp, DataBuilder socketData, String socketname){

		String label = NetworkLabels.SOCKET_CLOSE;

	    DataBuilder socketCloseData  = socketData.getData(label);
	    if (socketCloseData == null) {
		    socketCloseData = new TwoDimensionalDataImpl(label, axisPair);
			socketData.addData(socketCloseData);
		}
	    DataPointBuilder dataPoint = new FullEventDataPoint(0, timestamp, socketname, axisPair);
	    ((TwoDimensionalDataBuilder)socketCloseData).addDataPointBuilder(dataPoint);
	    return dataPoint;
	}
	
	/**
	 * Appends one point whose y value is the sent byte count, creating the series on the first
	 * send. For example, a 512-byte send plots 512.0 at its timestamp on the amount axis.
	 */
	private DataPoint createSocketSendDataPoint(double timestamp, DataBuilder socketData, String socketName, Long dataLengthInBytes){
		// write a dataPoint
        String label = NetworkLabels.SOCKET_SEND;
		
		DataBuilder socketSendData  = socketData.getData(label);
		
		if (socketSendData == null) {
			socketSendData = new TwoDimensionalDataImpl(label, dataAxisPair);
			socketData.addData(socketSendData);
		}
		
		DataPointBuilder sendPoint = new FullDataPointImpl(0, timestamp, dataLengthInBytes.doubleValue(), socketName, dataAxisPair);
		((TwoDimensionalDataBuilder)socketSendData).addDataPointBuilder(sendPoint);
		return sendPoint;
	}
	
	/**
	 * Works like createSocketSendDataPoint, but for the receive series.
	 */
	private DataPoint createSocketReceiveDataPoint(double timestamp, DataBuilder socketData, String socketName, Long dataLengthInBytes){
		// write a dataPoint
		 String label = NetworkLabels.SOCKET_RECEIVE;
			
		DataBuilder socketReceiveData  = socketData.getData(label);
		
		if (socketReceiveData == null) {
			socketReceiveData = new TwoDimensionalDataImpl(label, dataAxisPair);
			socketData.addData(socketReceiveData);
		}
		
		DataPointBuilder receivePoint = new FullDataPointImpl(0, timestamp, dataLengthInBytes.doubleValue(), socketName, dataAxisPair);
		((TwoDimensionalDataBuilder)socketReceiveData).addDataPointBuilder(receivePoint);
		return receivePoint;
	}
	
	/**
	 * Appends the current number of tracked handles; for example, handles 7, 9 and 12 in
	 * socketNames give 3. The series sits directly under the network node, next to the per-socket
	 * holders.
	 */
	private void createStillOpenDataPoint(double timestamp, DataBuilder networkData) {
		DataBuilder stillOpenData = networkData.getData(NetworkLabels.STILL_OPEN);
		
		if (stillOpenData == null) {
			stillOpenData = new TwoDimensionalDataImpl(NetworkLabels.STILL_OPEN, stillOpenAxisPair);
			networkData.addData(stillOpenData);
		}
		
		((TwoDimensionalDataBuilder)stillOpenData).addDataPointBuilder(new DataPointImpl(0, timestamp, socketNames.size(), stillOpenAxisPair));
	}
	
	/**
	 * Works like the two-argument form, and also records the trace point's thread on the holder.
	 * The cast relies on holders created by the two-argument form being
	 * NetworkTwoDimensionalDataImpl.
	 */
	private DataBuilder getSocketData(String socketName, DataBuilder networkData, TracePoint tp) {
		DataBuilder socketData = getSocketData(socketName, networkData);
		((NetworkTwoDimensionalDataImpl)socketData).setThreadName(tp);
		return socketData;
	}
	/**
	 * Looks up the socket's holder by name under the network node and creates it as a client
	 * socket on first sight; accept handling later switches it to server. A reused handle finds
	 * the same holder, so its successive open intervals share it.
	 */
	private DataBuilder getSocketData(String socketName, DataBuilder networkData) {
		DataBuilder socketData = networkData.getData(socketName);
	
		if (socketData == null)
		{
			socketData = new NetworkTwoDimensionalDataImpl(socketName, axisPair);
			((NetworkTwoDimensionalDataImpl)socketData).setClient();
			networkData.addData(socketData);
		}
		return socketData;
	}
	
	/**
	 * Returns the thread's pending state, creating and storing an empty one if none exists. The
	 * entry therefore stays in threadStateMap until removeThreadState or handleMissingData clears
	 * it.
	 */
	private ThreadState getThreadState(TracedThread thread) {
		ThreadState state = threadStateMap.get(thread);
		if(state == null) {
			state = new ThreadState();
			threadStateMap.put(thread, state);
		}
		return state;
	}
	
	private void removeThreadState(TracedThread thread) {
		threadStateMap.remove(thread);
	}
		
}
