/*
 * Callback given one file object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface FileInternalEvent {

	public void fileEvent(FileInternalObject file);
}
