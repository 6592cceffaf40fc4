package com.ibm.java.diagnostics.healthcenter.network;

/**
 * ThreadState stores the Network specific data for the current
 * state of a Thread
 */
public class ThreadState {

	/**
	 * The current socketname
	 */
	private String socketname;
	
	/**
	 * Set the socketname
	 * @param socketname
	 * 		  the name of the opened socket
	 */
	public void setSocketname(String socketname) {
		this.socketname = socketname;
	}
	
	/**
	 * Get the socketname
	 * @return socketname
	 * 		   the name of the opened socket
	 */
	public String getSocketname() {
		return socketname;
	}
}
