/*
 * Declares the profiling view of health-center data, where callers read method profile entries or
 * register listeners and start periodic change notifications.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

public interface ProfilingData extends HealthCenterData {
	public static final String PROFILEDATA = "com.ibm.java.diagonstics.healthcenter.api.profiling.ProfileData";
	public MethodProfileData [] getProfilingEvents ();

	public void startNotifying(long delay);

	public void addProfilingListener(ProfilingEventListener listener);

	public void removeProfilingListener(ProfilingEventListener listener);
}
