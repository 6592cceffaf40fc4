/*
 * Callback given one socket object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface SocketInternalEvent {

	public void socketEvent(SocketInternalObject socket);
}
