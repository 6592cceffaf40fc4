/*
 * Holds the constants shared by the network data, configuration and post-processing code. Some are
 * fixed identifiers written inline, and the rest are display text resolved through Messages. Each
 * Messages-backed value is fetched once, when the interface is first initialized, so a locale or
 * bundle change after that does not alter these strings. A key missing from the bundle leaves a
 * value wrapped in exclamation marks rather than causing a failure.
 */
package com.ibm.java.diagnostics.healthcenter.network;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public interface NetworkLabels {

	/**
	 * A platform plugin URI, resolved by the platform rather than as a file path, so it must keep
	 * this form.
	 */
	public static final String ICON = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/network.gif"; //$NON-NLS-1$

	/**
	 * A plain identifier, not translated, so it stays the same in every locale.
	 */
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.network.perspective.NetworkPerspective"; //$NON-NLS-1$

	/**
	 * Reuses JVMLabels.NETWORK, so lookups by either constant reach the same top-level data node;
	 * the analyser fetches that node through JVMLabels.NETWORK.
	 */
	public static final String DATA_LABEL = JVMLabels.NETWORK;
	/**
	 * The analyser removes any child with this name and then adds a new one with it, so a change
	 * to this text changes which node is replaced.
	 */
	public static final String RECOMMENDATION_LABEL = Messages.getString("Network.recommendationLabel"); //$NON-NLS-1$

	/**
	 * The analyser reads each child's open events by this name, so the code that records opens
	 * must use the same localized value.
	 */
	public static final String SOCKET_OPEN = Messages.getString("Network.socket.open"); //$NON-NLS-1$

	public static final String SOCKET_CLOSE = Messages.getString("Network.socket.close"); //$NON-NLS-1$

	public static final String SOCKET_RECEIVE = Messages.getString("Network.socket.receive"); //$NON-NLS-1$

	public static final String SOCKET_SEND = Messages.getString("Network.socket.send"); //$NON-NLS-1$

	public static final String STILL_OPEN = Messages.getString("Network.still.open"); //$NON-NLS-1$

	/**
	 * Not localized because it serves as an identifier: NetworkConfigurableElement.ALL and the
	 * missing-data post-processor both use it.
	 */
	public static final String CAPABILITY_SUBSYSTEM_ID = "network_subsystem"; //$NON-NLS-1$

	/**
	 * The label and description below are the localized text paired with the fixed identifier
	 * above in NetworkConfigurableElement.ALL.
	 */
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("NetworkLabels.capability.subsystem.label"); //$NON-NLS-1$

	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("NetworkLabels.capability.subsystem.description"); //$NON-NLS-1$

	public static final String OPEN_TIME = Messages.getString("Network.open.time"); //$NON-NLS-1$

	public static final String OPEN_TIME_TIP = Messages.getString("NetworkTableView.opentime.tooltip"); //$NON-NLS-1$

	public static final String ABSOLUTE_OPEN_TIME_TIP = Messages.getString("NetworkTableView.absolute.opentime.tooltip"); //$NON-NLS-1$

	public static final String SOCKETID = Messages.getString("Network.socketid"); //$NON-NLS-1$

	public static final String SOCKETID_TIP = Messages.getString("Network.socketid.tooltip"); //$NON-NLS-1$

	public static final String SOCKET_TYPE = Messages.getString("Network.sockettype"); //$NON-NLS-1$

	public static final String SOCKET_TYPE_TIP = Messages.getString("Network.sockettype.tooltip"); //$NON-NLS-1$

	public static final String SOCKET_TYPE_CLIENT = Messages.getString("Network.sockettype.client"); //$NON-NLS-1$

	public static final String SOCKET_TYPE_SERVER = Messages.getString("Network.sockettype.server"); //$NON-NLS-1$

	public static final String SOCKET_TYPE_SERVERSOCKET = Messages.getString("Network.sockettype.serversocket"); //$NON-NLS-1$

	public static final String IPADDRESS = Messages.getString("Network.ipaddress"); //$NON-NLS-1$

	public static final String IPADDRESS_TIP = Messages.getString("Network.ipaddress.tooltip");

	public static final String PORT = Messages.getString("Network.port"); //$NON-NLS-1$

	public static final String PORT_TIP = Messages.getString("Network.port.tooltip");

	public static final String SENT = Messages.getString("Network.sent"); //$NON-NLS-1$

	public static final String SENT_TIP = Messages.getString("Network.sent.tooltip");

	public static final String RECEIVED = Messages.getString("Network.received"); //$NON-NLS-1$

	public static final String RECEIVED_TIP = Messages.getString("Network.received.tooltip"); //$NON-NLS-1$

	public static final String STATE = Messages.getString("Network.state"); //$NON-NLS-1$

	public static final String STATE_TIP = Messages.getString("Network.state.tooltip"); //$NON-NLS-1$

	public static final String OPEN_STATE = Messages.getString("Network.state.open"); //$NON-NLS-1$

	public static final String CLOSED_STATE = Messages.getString("Network.state.closed"); //$NON-NLS-1$

	public static final String THREAD = Messages.getString("Network.thread"); //$NON-NLS-1$

	public static final String THREAD_TIP = Messages.getString("Network.thread.tooltip"); //$NON-NLS-1$

}
