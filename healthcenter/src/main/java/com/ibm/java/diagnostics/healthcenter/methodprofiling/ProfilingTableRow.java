/*
 * One sampled method's row: its name and ID, its sample count, and its own and cumulative shares
 * as percentages.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

public interface ProfilingTableRow extends TableDataRow {

	public String getMethodName();

	public long getMethodId();

	public double getCumulativePercentage();

	public double getPercentage();

	public int getSampleCount();
}
