/*
 * Holds the event timestamp that every event record shares; the constructor stores it through the
 * setter, and the field defaults to -1.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class BaseInternalObject {
	
	private long eventTime = -1;
	
	public BaseInternalObject (long eventTime) {
		this.setEventTime(eventTime);
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public long getEventTime() {
		return eventTime;
	}

}
