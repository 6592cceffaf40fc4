package com.ibm.java.diagnostics.healthcenter.network;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

/**
 * TwoDimensionalData for use in the Network page
 */
public class NetworkTwoDimensionalDataImpl extends TwoDimensionalDataImpl {

	/**
	 * The remote address
	 */
	private String ipAddress = null;

	/**
	 * The remote port
	 */
	private Long port = null;

	/**
	 * The socket type
	 */
	private Enum<SocketType> type = null;

	/**
	 * The name of the thread this socket was opened on
	 */
	private String threadName = null;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the name
	 * @param axisPair
	 *            the AxisPair
	 */
	public NetworkTwoDimensionalDataImpl(String name, AxisPair axisPair) {
		super(name, axisPair);
	}

	/**
	 * Set the IP address
	 * 
	 * @param address
	 *            the address
	 */
	public void setIPAddress(String address) {
		ipAddress = address;
	}

	/**
	 * Get the IP address
	 *
	 * @return the address
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	/**
	 * Set the port
	 * 
	 * @param port
	 *            the port
	 */
	public void setPort(Long port) {
		this.port = port;
	}

	/**
	 * Get the port
	 * 
	 * @return the port
	 */
	public Long getPort() {
		return port;
	}

	/**
	 * Set the socket type to Client
	 */
	public void setClient() {
		type = SocketType.Client;
	}

	/**
	 * Set the socket type to Server
	 */
	public void setServer() {
		type = SocketType.Server;
	}

	/**
	 * Set the socket type to ServerSocket
	 */
	public void setServerSocket() {
		type = SocketType.ServerSocket;
	}

	/**
	 * Get the socket type
	 * 
	 * @return the socket type
	 */
	public Enum<SocketType> getType() {
		return type;
	}

	/**
	 * Set the name of the thread this socket was opened on
	 * @param tracePoint
	 * 		  a tracePoint in the thread this socket is allocated to
	 */
	public void setThreadName(TracePoint tracePoint) {
		if (tracePoint != null) {
			// The thread text is rewritten so that the value after "[" reads as hex, e.g. "[1a2b"
			// becomes "[0x1a2b". A null trace point leaves any earlier name unchanged.
			threadName = tracePoint.getThread().toString().replace("[", "[0x");
		}
	}

	/**
	 * Get the name of the thread this socket was opened on
	 * 
	 * @return the name
	 */
	public String getThreadName() {
		return threadName;
	}

}
