/*
 * Base of queued HA manager work items: each has an object id and a label.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

public abstract class HAManagerWorkQueueItem {
	
	public int objectId;
	public abstract String getDescription();

}
