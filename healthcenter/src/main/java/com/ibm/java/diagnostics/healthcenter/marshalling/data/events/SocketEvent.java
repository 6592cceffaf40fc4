/*
 * Forwards each SocketInternalObject to all SocketInternalEvent listeners in the order they were
 * added; listeners cannot be removed once registered.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class SocketEvent {
	
	List<SocketInternalEvent> listeners = new ArrayList<SocketInternalEvent>();
	
	public void addSocketEventListener(SocketInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerSocket(SocketInternalObject socket)
	{
			for (SocketInternalEvent sE : listeners){
				sE.socketEvent(socket);
			}
	}

}
