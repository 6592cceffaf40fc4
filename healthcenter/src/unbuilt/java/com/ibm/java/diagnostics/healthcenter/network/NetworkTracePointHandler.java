/*
 * Turns IO trace points into per-socket network data under one top-level subsystem entry, keyed by
 * the socket handle's decimal string. handleTraceStart must run first: it builds the shared x axis
 * and the three axis pairs that every later data series is created with. handleTracePoint picks a
 * handler by trace point ID. Each handler finds or creates the subsystem and socket series,
 * records open, close, send or receive points, and updates socketNames, which maps each handle
 * believed open to its current open point. Most handlers then log a still-open count taken from
 * the size of socketNames. threadStateMap carries a handle from a thread's receive entry point to
 * the same thread's receive exit point.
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

public class NetworkTracePointHandler implements TracePointHandler {
	private static final Logger TRACE = LogFactory.getTrace(NetworkTracePointHandler.class);
	private static final String CLASSNAME = NetworkTracePointHandler.class.getName();
	private static final DataFactory factory = DataFactory.getFactory();
	
	private OutputProperties props;
	/**
	 * All three pairs are built in handleTraceStart on the same xAxis. axisPair is used for socket
	 * series and their open and close points, stillOpenAxisPair for the still-open counts, and
	 * dataAxisPair for send and receive byte amounts.
	 */
	private AxisPair axisPair = null;
	private AxisPair stillOpenAxisPair = null;
	private AxisPair dataAxisPair = null;
	private XDataAxis xAxis = null;
	/**
	 * Holds at most one stashed ThreadState per thread. An entry is written by the receive entry
	 * handler and is removed by the receive exit handler or by handleMissingData.
	 */
	private final Map<TracedThread,ThreadState> threadStateMap = new HashMap<TracedThread,ThreadState>();
	/**
	 * Maps each handle thought to be open to the open point in its socket series; a closed
	 * socket's open point is later given its close point. The size of this map is the value of
	 * every still-open point, and handleTraceStart does not clear it.
	 */
	private final Map<Long,DataPoint> socketNames = new HashMap<Long, DataPoint>();

	/**
	 * Keeps the properties, drops stale network data, and rebuilds the x axis and all axis pairs.
	 * It warns if an axis or pair already exists, but rebuilds them anyway, so later series use
	 * the new axes.
	 */
	@Override
	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTraceStart");
		
		this.props = props;

		// Existing network data without a perspective was not cleared properly, so remove it.
		Data existingNetworkData = data.getTopLevelData(NetworkLabels.DATA_LABEL); 
		// Only a subsystem with a null perspective ID is removed; data made by
		// createNetworkSubsystemData carries a perspective ID, so it is kept.
		if(existingNetworkData instanceof SubsystemData) {
			SubsystemData subsystemData = (SubsystemData)existingNetworkData;
			String perspectiveID = subsystemData.getPerspectiveID();
			if(perspectiveID == null) {
				data.removeData(NetworkLabels.DATA_LABEL);
				if(TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			}
		}

		if(xAxis!=null){
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", "xAxis already exists");
		}

		// The socket series use a binary y axis; the still-open count uses a number axis; byte
		// amounts use an amount axis.
		xAxis = AxisUtil.prepareXAxis(this.props);
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(this.props);
	
		YAxis stillOpenYAxis = factory.createYAxis(UnitLabels.NUMBER, UnitLabels.NUMBER, 2);
		YDataAxis stillOpenYDataAxis = stillOpenYAxis.createDataAxis(this.props, UnitLabels.AMOUNT);

		YDataAxis dataYDataAxis = AxisUtil.prepareAmountAxis(this.props);
		
		if(axisPair != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", Messages.getString("NetowrkTracePointHandler.axis.pair.already.exists"));  //$NON-NLS-1$
		}


		this.stillOpenAxisPair = factory.createAxisPair(xAxis, stillOpenYDataAxis);
		this.dataAxisPair = factory.createAxisPair(xAxis, dataYDataAxis);
		this.axisPair = factory.createAxisPair(xAxis, yAxis);
		
		
		TRACE.exiting(CLASSNAME, "handleTraceStart");

	}

	/**
	 * Called once for every handled trace point. It reuses the existing top-level network
	 * subsystem or creates and attaches a new one. When it reuses one and sockets are still
	 * tracked, it first runs updateOnReset at this point's timestamp.
	 */
	private SubsystemDataBuilder getNetworkSubsystemData(DataBuilder parentData, double timestamp){
		TRACE.entering(CLASSNAME, "getNetworkSubsystemData");

		SubsystemDataBuilder networkData;
		
		DataBuilder existingData = parentData.getTopLevelData(NetworkLabels.DATA_LABEL);
		if(existingData instanceof SubsystemDataBuilder) {
			networkData = (SubsystemDataBuilder)existingData;
			if(!socketNames.isEmpty()) {
				updateOnReset(networkData, timestamp);
			}
		} else {
			networkData = createNetworkSubsystemData();
			parentData.addData(networkData);
		}

		TRACE.exiting(CLASSNAME, "getNetworkSubsystemData");

		return networkData;
	}

	/**
	 * For every tracked handle, the map value is replaced with whatever createSocketOpenDataPoint
	 * returns: the existing open point if the series' last point is still open, or a new one at
	 * this timestamp if the series is empty or its last point is closed. It then records the
	 * current count once.
	 */
	private void updateOnReset(SubsystemDataBuilder networkData, double timestamp) {
		TRACE.entering(CLASSNAME, "updateOnReset");
		
		// create an open point against all known open sockets in socketNames 
		for(Map.Entry<Long, DataPoint> entry : socketNames.entrySet()) {
			String socketName = entry.getValue().getComment();
			DataBuilder socketData = getSocketData(socketName, networkData);
			entry.setValue(createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		// create an open point against the stillOpen and take the count from the size of socketNames
		createStillOpenDataPoint(timestamp, networkData);
		
		TRACE.exiting(CLASSNAME, "updateOnReset");
	}

	/**
	 * The perspective ID given here is what lets handleTraceStart's clean-up keep this data.
	 */
	private SubsystemDataBuilder createNetworkSubsystemData() {
		TRACE.entering(CLASSNAME, "createNetworkSubsystemData");
		
		SubsystemDataBuilder networkData = factory.createSubsystemData(
				NetworkLabels.DATA_LABEL,
				"com.ibm.java.diagnostics.healthcenter.network.perspective.NetworkPerspective");	
		TRACE.exiting(CLASSNAME, "createNetworkSubsystemData");

		return networkData;
	}

	/**
	 * The timestamp is computed here and again inside most handlers from the same trace point. It
	 * is passed to getNetworkSubsystemData so that any updateOnReset points line up with this
	 * event.
	 */
	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTracePoint");

		String component = tp.getComponent();
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		// Points from any other component, and IO points with IDs not listed below, are ignored
		// without any change to state.
		if("IO".equals(component)) { //$NON-NLS-1$
			switch(tp.getID()){
			case 2:
				handleOpenExitTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case 17:
			case 18:
			case 16://TP_iotc_connect_entry
				handleConnectEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case 111://accept_exit
			case 112://accept_exit_V4ADDR
			case 113://accept_exit_V6ADDR
				handleAcceptExitTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case 4://TP_iotc_bind_entry_V4ADDR
			case 5://TP_iotc_bind_entry_V6ADDR
			case 3://TP_iotc_bind_entry
				handleBindEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
			case 23:
				handleReceiveExitTrace(tp,  getNetworkSubsystemData(data, timestamp), meta);
				break;
			case 119:
				handleReceiveEntryTrace(tp,  getNetworkSubsystemData(data, timestamp), meta);
				break;
			case 120:
				handleSendEntryTrace(tp,  getNetworkSubsystemData(data, timestamp), meta);
				break;
			case 47:
				handleCloseEntryTrace(tp, getNetworkSubsystemData(data, timestamp), meta);
				break;
				
			};
		}

		TRACE.exiting(CLASSNAME, "handleTracePoint");

	}

	/**
	 * A gap in the trace can lose a receive exit point, so stashed handles are discarded: all of
	 * them when no thread is given, otherwise only that thread's. This keeps a later exit from
	 * being matched to a handle stashed before the gap.
	 */
	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp, int bytesMissing, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleMissingData");

		if(thread == null) {
			threadStateMap.clear();
		} else {
			threadStateMap.remove(thread);
		}

		TRACE.exiting(CLASSNAME, "handleMissingData");

	}
	/**
	 * Records a new socket handle, taken from parms[0], as open and updates the still-open count.
	 */
	private void handleOpenExitTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleOpenExitTrace");
		
		Object[] parms = tp.getParameters();
		if(parms == null){
			return;
		}
		Long handle = (Long)parms[0];
		String socketname = parms[0].toString();
		
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		// The socket series is created, with its thread name, before the event-only check, so the
		// socket still appears in event-only mode without any points.
		DataBuilder socketData = getSocketData(socketname, networkData, tp);

		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		DataPointBuilder point = createSocketOpenDataPoint(timestamp, socketData, socketname);

		// If the handle was already mapped with no close seen, the first call above may have
		// returned that same still-open point. That point is closed with a close point at this
		// timestamp. The second call then finds a closed last point and appends a fresh open
		// point. Example: handle 7 opened at 100 and again at 200 gives an open point at 100
		// closed at 200, plus a new open point at 200.
		DataPoint closedSocketDataPoint = socketNames.put(handle, point);
		if(closedSocketDataPoint != null) {
			DataPoint simulatedClosedDataPoint = createSocketCloseDataPoint(timestamp, socketData, socketname);
			((NetworkDataPointImpl)closedSocketDataPoint).setClosed(simulatedClosedDataPoint);
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketname));
		}
		createStillOpenDataPoint(timestamp, networkData);
	
		TRACE.exiting(CLASSNAME, "handleOpenExitTrace");
	}

	/**
	 * Bind IDs 4 and 5 carry an address and port; ID 3 and any other ID carry only the handle in
	 * parms[0].
	 */
	private void handleBindEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleBindEntryTrace");
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		boolean addrAndPortPresent = false;
		
		Long port = null;
		String address = null;

		Object[] parms = tp.getParameters();
		if(parms == null){
			return;
		}
		Long handle = (Long)parms[0];
		switch(tp.getID()){
		case 4://TP_iotc_bind_entry_V4ADDR
			addrAndPortPresent = true;
			port = (Long)parms[2];
			address = (String)parms[1];
			break;
		case 5://TP_iotc_bind_entry_V6ADDR
			addrAndPortPresent = true;
			port = (Long)parms[1];
			// parms[3] to parms[10] are each turned into lowercase hex without leading zeros and
			// joined with colons. For example, 0xFEDC, 0x0001 and six zeros give
			// "fedc:1:0:0:0:0:0:0".
			address = ""; //$NON-NLS-1$
			// V6 addresses travel as 8 4dig hex tokens. e.g. FEDC:BA98:7654:3210:FEDC:BA98:7654:3210 
			for(int i=3;i<10;i++){
				address += Long.toHexString((Long)parms[i]);
				address +=":"; //$NON-NLS-1$
			}
			address += Long.toHexString((Long)parms[10]); 
			break;
		case 3://TP_iotc_bind_entry
		default: 
			addrAndPortPresent = false;	
		}

	
		// Now process the handle.
		String socketName = handle.toString();

		// The cast needs getSocketData's NetworkTwoDimensionalDataImpl, which is what it creates
		// for a new name.
		NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl)getSocketData(socketName, networkData, tp);
		DataPoint point = socketNames.get(handle);
		// A socket first seen at bind time is registered as opened here. A known handle keeps its
		// open point, but a still-open point is added either way.
		if(point == null){
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		createStillOpenDataPoint(timestamp, networkData);
		// The address and port are set after the open bookkeeping and overwrite any values from an
		// earlier bind or connect on the same handle.
		if(addrAndPortPresent){
			socketData.setPort(port);
			socketData.setIPAddress(address);
		}

		TRACE.exiting(CLASSNAME, "handleBindEntryTrace");
	}

	/**
	 * Same steps as the bind handler, for connect IDs 16, 17 and 18, with the same parameter
	 * layout: IPv4 address in parms[1] and port in parms[2], or port in parms[1] and the IPv6
	 * tokens in parms[3] to parms[10].
	 */
	private void handleConnectEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleConnectEntryTrace");
		
		boolean addrAndPortPresent = false;
		
		Long port = null;
		String address = null;
		Object[] parms = tp.getParameters();
		if(parms == null){
			return;
		}
		Long handle = (Long)parms[0];
		switch(tp.getID()){
		case 17:
			addrAndPortPresent = true;
			port = (Long)parms[2];
			address = (String)parms[1];
			break;
		case 18:
			addrAndPortPresent = true;
			port = (Long)parms[1];
			address = ""; //$NON-NLS-1$
			// V6 addresses travel as 8 4dig hex tokens. e.g. FEDC:BA98:7654:3210:FEDC:BA98:7654:3210 
			for(int i=3;i<10;i++){
				address += Long.toHexString((Long)parms[i]);
				address +=":"; //$NON-NLS-1$
			}
			address += Long.toHexString((Long)parms[10]); 
			break;
		case 16://TP_iotc_connect_entry
		default: 
			addrAndPortPresent = false;	
		}
		
		// Unlike bind, the parameters are parsed before the event-only check, but nothing is
		// recorded in event-only mode.
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		// Now process the handle.
		String socketName = handle.toString();

		NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl)getSocketData(socketName, networkData, tp);
		
		DataPoint point = socketNames.get(handle);
		if(point == null){
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		createStillOpenDataPoint(timestamp, networkData);
		if(addrAndPortPresent){
			socketData.setPort(port);
			socketData.setIPAddress(address);
		}
		
		TRACE.exiting(CLASSNAME, "handleConnectEntryTrace");
	}
	/**
	 * Not gated by event-only mode. For a tracked handle, its open point is closed with a new
	 * close point. For an unknown handle, only the still-open count is recorded.
	 */
	private void handleCloseEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleCloseEntryTrace");
		
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		Object[] parms = tp.getParameters();
		if(parms == null){
			return;
		}
		Long handle = (Long)parms[0];

		// Complete the open socket datapoint to give a range of time.
		DataPoint point = socketNames.get(handle);
		if(point!=null) {
			String socketname = handle.toString();
			// The handle is removed before createStillOpenDataPoint runs, so the count already
			// excludes it: three open sockets, one closed, gives a point of 2.
			socketNames.remove(handle);
			final DataBuilder socketData = getSocketData(handle.toString(), networkData, tp);
			DataPoint closedDataPoint = createSocketCloseDataPoint(timestamp, socketData, socketname);
			((NetworkDataPointImpl)point).setClosed(closedDataPoint);
		} 
		createStillOpenDataPoint(timestamp, networkData);
		
		TRACE.exiting(CLASSNAME, "handleCloseEntryTrace");
	}
	/**
	 * parms[0] is the listening socket's handle and parms[1] is the new connection's handle. The
	 * listening socket is marked as a server socket. The new connection is marked server-side and
	 * gets the peer address and port when the ID carries them.
	 */
	private void handleAcceptExitTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleAcceptExitTrace");
		
		boolean addrAndPortPresent = false;
		Long port = null;
		String address = null;
		Object[] parms = tp.getParameters();
		if(parms == null){
			return;
		}
		
		String newSocketname = parms[1].toString();
		Long oldHandle = (Long)parms[0];
		Long newHandle = (Long)parms[1];

		switch(tp.getID()){
		// The IPv6 layout uses port parms[3] and hex tokens parms[5] to parms[12], formatted as in
		// the bind handler.
		case 113://TP_accept_exit_V6ADDR
			addrAndPortPresent = true;
			port = (Long)parms[3];				
			address = ""; //$NON-NLS-1$
			// V6 addresses travel as 8 4dig hex tokens. e.g. FEDC:BA98:7654:3210:FEDC:BA98:7654:3210			
			for(int i=5;i<12;i++){
				address += Long.toHexString((Long)parms[i]);
				address +=":"; //$NON-NLS-1$
			}
			address += Long.toHexString((Long)parms[12]); 
			break;
		// The IPv4 layout uses address parms[3] and port parms[4], different indices from bind and
		// connect.
		case 112://TP_accept_exit_V4ADDR
			addrAndPortPresent = true;
			port = (Long)parms[4];
			address = (String)parms[3];
			break;
		case 111://TP_accept_exit
		default:  			
			addrAndPortPresent = false;
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		// Now process the handle.
		if(oldHandle!=null) {
			// A listening socket not yet tracked is registered as open now, so it counts as still
			// open.
			String socketName = oldHandle.toString();
			DataBuilder oldSocketData = getSocketData(socketName, networkData, tp);
			((NetworkTwoDimensionalDataImpl)oldSocketData).setServerSocket();
			DataPoint point = socketNames.get(oldHandle);
			if (point==null && point==null) {
				socketNames.put(oldHandle, createSocketOpenDataPoint(timestamp, oldSocketData, socketName));
			}
		}
		
		// getSocketData marks new series as client; setServer here overrides that for the accepted
		// connection.
		DataBuilder socketData = getSocketData(newSocketname, networkData, tp);
		((NetworkTwoDimensionalDataImpl)socketData).setServer();
		if(addrAndPortPresent){
			((NetworkTwoDimensionalDataImpl)socketData).setIPAddress(address);
			((NetworkTwoDimensionalDataImpl)socketData).setPort(port);
		}
		
		// The open point is appended to the new socket's series even in event-only mode. Only the
		// socketNames entry and the still-open point are skipped then.
		DataPointBuilder point = createSocketOpenDataPoint(timestamp, socketData, newSocketname);

		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		// A reused handle is handled as in handleOpenExitTrace: the old open point is closed at
		// this timestamp and a fresh open point is mapped.
		DataPoint closedSocketDataPoint = socketNames.put(newHandle, point);
		if(closedSocketDataPoint != null) {
			DataPoint simulatedClosedDataPoint = createSocketCloseDataPoint(timestamp, socketData, newSocketname);
			((NetworkDataPointImpl)closedSocketDataPoint).setClosed(simulatedClosedDataPoint);
			socketNames.put(newHandle, createSocketOpenDataPoint(timestamp, socketData, newSocketname));
		}
		createStillOpenDataPoint(timestamp, networkData);
		
		TRACE.exiting(CLASSNAME, "handleAcceptExitTrace");
	}

	/**
	 * Records nothing itself. It stashes the handle from parms[0] for the calling thread so the
	 * matching exit point, which carries the byte count, knows its socket.
	 */
	private void handleReceiveEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleReceiveEntryTrace");
		
		Object[] parms = tp.getParameters();
		if(parms == null){
			return;
		}

		Long handle = (Long)parms[0];

		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		// stash the socket name to be picked up by the exit point
		final TracedThread thread = tp.getThread();
		// A new state replaces any earlier stash for this thread, so only the most recent handle
		// is kept.
		ThreadState state = new ThreadState();
		state.setSocketname(handle.toString());
		threadStateMap.put(thread,state);
		
		TRACE.exiting(CLASSNAME, "handleReceiveEntryTrace");
	}

	/**
	 * Pairs with the entry point on the same thread. The stash is consumed before the event-only
	 * and null checks, so a handle is never reused by a later exit point.
	 */
	private void handleReceiveExitTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleReceiveExitTrace");
		
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		// getThreadState inserts an empty state when none exists. The removal below discards it
		// again, and its socket name is whatever an empty ThreadState returns.
		ThreadState state = getThreadState(tp.getThread());
		String socketName = null;
		if(state!=null) {
			socketName = state.getSocketname();
			removeThreadState(tp.getThread());
		}

		Object[] parms = tp.getParameters();
		if(parms==null){
			return;
		}
		Long dataLengthInBytes = (Long)parms[0];
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		// With no stashed handle there is no socket to attribute the bytes to, so the point is
		// dropped.
		if(socketName==null) {
			return;
		}
		
		DataBuilder socketData = getSocketData(socketName, networkData, tp);
		
		// Socket names are handles written with Long.toString, so parsing them gives back the key
		// used in socketNames.
		Long handle = Long.parseLong(socketName);
		DataPoint point = socketNames.get(handle);
		if(point == null){
			socketNames.put(handle, createSocketOpenDataPoint(timestamp, socketData, socketName));
		}

		createSocketReceiveDataPoint(timestamp, socketData, socketName, dataLengthInBytes);
		
		createStillOpenDataPoint(timestamp, networkData);
		
		TRACE.exiting(CLASSNAME, "handleReceiveExitTrace");
	}

	/**
	 * Unlike receive, the send count is on the entry point itself: handle in parms[0] and byte
	 * count in parms[2]. An unknown handle is registered as open before the send is recorded.
	 */
	private void handleSendEntryTrace(TracePoint tp, DataBuilder networkData, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "handleSendEntryTrace");
		
		final double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		Object[] parms = tp.getParameters();
		if(parms == null){
			return;
		}
		Long handle = (Long)parms[0];
		Long dataLengthInBytes = (Long)parms[2];
		
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		String socketName = handle.toString();
		
		DataBuilder socketData = getSocketData(socketName, networkData, tp);
	
		DataPoint point=socketNames.get(handle);
		if(point==null){
			socketNames.put(handle,createSocketOpenDataPoint(timestamp, socketData, socketName));
		}
		createStillOpenDataPoint(timestamp, networkData);
		createSocketSendDataPoint(timestamp, socketData, socketName, dataLengthInBytes);
		
		TRACE.exiting(CLASSNAME, "handleSendEntryTrace");
	}
	
	/**
	 * Returns the open point a handle should map to, creating the socket's open series on first
	 * use. An empty series gets a new point. A non-empty series reuses its last point unless that
	 * point is closed, so repeated calls while a socket stays open add no duplicates.
	 */
	private DataPointBuilder createSocketOpenDataPoint(double timestamp, DataBuilder socketData, String socketname) {
		String label = NetworkLabels.SOCKET_OPEN;
		DataBuilder socketOpenData = socketData.getData(label);
		if (socketOpenData == null){
			socketOpenData = new TwoDimensionalDataImpl(label, axisPair);
			socketData.addData(socketOpenData);
			DataPointBuilder point  =  new NetworkDataPointImpl(0, timestamp, socketname, axisPair);
			((TwoDimensionalDataBuilder)socketOpenData).addDataPointBuilder(point);
			return point;
		} else if (socketOpenData.isEmpty()){
			DataPointBuilder point  =  new NetworkDataPointImpl(0, timestamp, socketname, axisPair);
			((TwoDimensionalDataBuilder)socketOpenData).addDataPointBuilder(point);
			return point;
		} else {
			DataPointBuilder point = ((TwoDimensionalDataBuilder)socketOpenData).getLastDataPoint();
			if(((NetworkDataPointImpl)point).isClosed()) {
				// last point in the set has been closed so a new open point is needed.
				point = new NetworkDataPointImpl(0, timestamp, socketname, axisPair);
				((TwoDimensionalDataBuilder)socketOpenData).addDataPointBuilder(point);
			}
			return point;
		}
	}
	
	/**
	 * Each call appends an event point to the socket's close series and returns it, so the caller
	 * can attach it to the matching open point with setClosed.
	 */
	private DataPoint createSocketCloseDataPoint(double timestamp, DataBuilder socketData, String socketname) {
		String label = NetworkLabels.SOCKET_CLOSE;
		DataBuilder socketCloseData = socketData.getData(label); 
		if (socketCloseData == null){
			socketCloseData = new TwoDimensionalDataImpl(label, axisPair);
			socketData.addData(socketCloseData);
		}

		DataPointBuilder dataPoint = new FullEventDataPoint(0, timestamp, socketname, axisPair);
		
		((TwoDimensionalDataBuilder)socketCloseData).addDataPointBuilder(dataPoint);
		
		return (DataPoint)dataPoint;
	}
	
	/**
	 * The byte count becomes the point's y value on the amount axis; each send adds its own point
	 * rather than a running total.
	 */
	private DataPoint createSocketSendDataPoint(double timestamp, DataBuilder socketData, String socketName,
			Long dataLengthInBytes) {
		String label = NetworkLabels.SOCKET_SEND;
		DataBuilder socketSendData = socketData.getData(label);
		if (socketSendData == null){
			socketSendData  = new TwoDimensionalDataImpl(label, dataAxisPair);
			socketData.addData(socketSendData);
		}
		DataPointBuilder sendPoint = new FullDataPointImpl(0, timestamp, (double)dataLengthInBytes, socketName, dataAxisPair);
		((TwoDimensionalDataBuilder)socketSendData).addDataPointBuilder(sendPoint);
		return (DataPoint)sendPoint;
	}
	
	
	/**
	 * Same as the send series, but under the receive label and fed from the exit point's byte
	 * count.
	 */
	private DataPoint createSocketReceiveDataPoint(double timestamp, DataBuilder socketData, String socketName,
			Long dataLengthInBytes) {
		String label = NetworkLabels.SOCKET_RECEIVE;
		DataBuilder socketReceiveData = socketData.getData(label);
		if (socketReceiveData == null){
			socketReceiveData  = new TwoDimensionalDataImpl(label, dataAxisPair);
			socketData.addData(socketReceiveData);
		}
		DataPointBuilder receivePoint = new FullDataPointImpl(0, timestamp, (double)dataLengthInBytes, socketName, dataAxisPair);
		((TwoDimensionalDataBuilder)socketReceiveData).addDataPointBuilder(receivePoint);
		return (DataPoint)receivePoint;
	}

	/**
	 * Appends one point with the current size of socketNames at this timestamp. The count is
	 * therefore the number of handles currently tracked, counted after the caller has added or
	 * removed its handle.
	 */
	private void createStillOpenDataPoint(double timestamp, DataBuilder networkData) {
		DataBuilder stillOpenData = networkData.getData(NetworkLabels.STILL_OPEN);
		if(stillOpenData == null){
			stillOpenData = new TwoDimensionalDataImpl(NetworkLabels.STILL_OPEN, stillOpenAxisPair);
			networkData.addData(stillOpenData);
		}
		((TwoDimensionalDataBuilder)stillOpenData).addDataPointBuilder(new DataPointImpl(0, timestamp, socketNames.size(), stillOpenAxisPair));
	}

	/**
	 * Also stamps the series with the trace point's thread name each time, so the most recent
	 * thread to touch the socket wins.
	 */
	private DataBuilder getSocketData(String socketName, DataBuilder networkData, TracePoint tp) {
		DataBuilder socketData =  getSocketData(socketName, networkData);
		((NetworkTwoDimensionalDataImpl)socketData).setThreadName(tp);
		return socketData;
	}
	
	/**
	 * Socket series are children of the network subsystem, named by handle. A new series starts as
	 * client; the accept handler later marks it server or server socket.
	 */
	private DataBuilder getSocketData(String socketName,
			DataBuilder networkData) {
		DataBuilder socketData = networkData.getData(socketName);
		if (socketData == null) {
			socketData = new NetworkTwoDimensionalDataImpl(socketName, axisPair);
			((NetworkTwoDimensionalDataImpl)socketData).setClient();
			networkData.addData(socketData);
		}
		return socketData;
	}

	/**
	 * Never returns null: a missing thread gets an empty state, which is also stored in the map.
	 */
	private ThreadState getThreadState(TracedThread thread){
		ThreadState state = threadStateMap.get(thread);
		if(state == null){
			state = new ThreadState();
			threadStateMap.put(thread, state);
		}
		return state;
	}

	private void removeThreadState(TracedThread thread) {
		threadStateMap.remove(thread);
	}


}
