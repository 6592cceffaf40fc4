/*
 * HealthCenterData for method tracing: it gives the traced events and a notification start that
 * takes a delay.
 */
package com.ibm.java.diagnostics.healthcenter.api.methodtrace;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

public interface MethodTraceData extends HealthCenterData {

	public MethodTraceEvent[] getMethodTraceEvents();

	public void startNotifying(long delay);
}
