package com.ibm.java.diagnostics.healthcenter.api.classes;

/**
 * Told of each classes event of the monitored JVM.
 */
public interface ClassesEventListener {

	/**
	 * Called once for each class load event forwarded to this listener.
	 */
	public void classesEvent(ClassesEvent event);
}
