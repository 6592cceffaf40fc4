package com.ibm.java.diagnostics.healthcenter.api.gc;

/**
 * Told of each objectAllocation event of the monitored JVM.
 */
public interface ObjectAllocationEventListener {

	/**
	 * Receives ObjectAllocationEvent, which declares no methods, so implementations must cast.
	 */
	public void objectAllocationEvent(ObjectAllocationEvent event);
}
