package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

/**
 * <p>
 * A lightweight holder for a single socket event: the socket name and the event type.
 */
public class SocketInternalObject extends BaseInternalObject {

	/**
	 * A null name and -1 type stand until the constructor sets them.
	 */
	private String socketName=null;
	private int eventType=-1;
	
	public SocketInternalObject(long eventTime, String socketName, int eventType) {
		super(eventTime);

		// Routed through the setters, so any override of them also applies during construction.
		setType(eventType);
		setSocketName(socketName);
	}

	public String getSocketName() {
		return socketName;
	}

	public void setSocketName(String socketName) {
		this.socketName = socketName;
	}

	public int getType() {
		return eventType;
	}

	public void setType(int eventType) {
		this.eventType = eventType;
	}

}
