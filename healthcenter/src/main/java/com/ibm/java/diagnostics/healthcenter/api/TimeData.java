/*
 * Base contract for data points stamped with a long time.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public interface TimeData {

	public long getTime();
}
