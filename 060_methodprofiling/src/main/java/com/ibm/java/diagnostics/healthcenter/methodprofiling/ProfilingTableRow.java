package com.ibm.java.diagnostics.healthcenter.methodprofiling;

public interface ProfilingTableRow {

	public String getMethodName();

	public long getMethodId();

	public double getCumulativePercentage();

	public double getPercentage();

	public int getSampleCount();
}
