/*
 * Extends a two-dimensional data series with details of one network socket: its address, port,
 * socket kind and owning thread name, each set by its own setter and null until set.
 */
package com.ibm.java.diagnostics.healthcenter.network;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

public class NetworkTwoDimensionalDataImpl extends TwoDimensionalDataImpl {

	private String ipAddress = null ;
	private Long port = null ;
	private Enum<SocketType> type = null ;
	private String threadName = null;
	
	public NetworkTwoDimensionalDataImpl(String label, AxisPair axisPair) {
		super(label, axisPair);	
	}
	
	public void setIPAddress(String address) {
		ipAddress = address;
	}
	
	public String getIPAddress() {
		return ipAddress ;
	}
	
	public void setPort(Long port) {
		this.port = port ;
	}

	public Long getPort() {
		return port ;
	}

	/**
	 * The three type setters are mutually exclusive; the last one called decides the type.
	 */
	public void setClient() {
		type = SocketType.Client ;
	}

	public void setServer() {
		type = SocketType.Server ;
	}

	public void setServerSocket() {
		type = SocketType.ServerSocket ;
	}

	public Enum<SocketType> getType() {
		return type ;
	}
	

	public void setThreadName(TracePoint tp) {
		// A null trace point leaves any earlier name in place; otherwise each '[' in the thread's
		// text becomes '[0x'.
		if (tp != null) {
			threadName = tp.getThread().toString().replace("[", "[0x"); //$NON-NLS-1$ //$NON-NLS-2$	
		}
	}
	
	public String getThreadName() {
		return threadName;
	}
}
