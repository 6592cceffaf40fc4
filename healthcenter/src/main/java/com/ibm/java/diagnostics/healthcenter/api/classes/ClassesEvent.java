/*
 * One class event, with its time, class name and a shared-cache flag.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes;

public interface ClassesEvent {

	public long getEventTime();

	public String getClassName();

	public boolean loadedFromSharedCache();
}
