/*
 * Profile of one sampled method: its id and name, sample count and percentages, the time series of
 * its samples, and the caller and callee nodes around it.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling;

public interface MethodProfileData {

	public String getMethodName();

	public MethodProfilingNode[] getCallingMethods();

	public double getStackSamplePercentage();

	public long getMethodId();

	public double getMethodSamplePercentage();

	public long getMethodSampleCount();

	public MethodProfileTime[] getMethodProfileTimes();

	public MethodProfilingNode[] getCalledMethods();
}
