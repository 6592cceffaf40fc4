package com.ibm.java.diagnostics.healthcenter.network;

/**
 * The socket type
 */
public enum SocketType {

	/**
	 * A Client Socket
	 */
	Client,

	/**
	 * A Server Socket
	 */
	Server,

	/**
	 * A ServerSocket
	 */
	ServerSocket;
}
