/*
 * Represents one row of the method-profiling table, built from a method's own sample series, its
 * cumulative series and a sample counter shared with other rows. Sample counts come from each
 * series' getTotalY, and percentages are worked out on demand against the shared counter. get(int)
 * maps ten column indexes to these values, and getRowData collects them into an array. Equality
 * and hash code use the ID of whichever series is present, preferring the method's own series. JIT
 * count and hotness are plain state set from outside.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.healthcenter.jit.JITTracePointHandler;

public class ProfilingTableDataRowImpl implements ProfilingTableRow {

	/**
	 * Scale factor that turns a sample ratio into a percentage; columns 4 and 7 also return it as
	 * their maximum.
	 */
	private final static Double MAX_PERCENT = new Double(100);

	private final MethodTwoDimensionalDataImpl method;
	private final MethodTwoDimensionalDataImpl cumulativeMethod;
	private final SampleCounter totalSamples;

	private boolean isEnabled = true;

	// JIT count is used to keep track of number JITed
	private int jitCount = 0;

	// Keep track of hotness
	private String hotness = null;

	public ProfilingTableDataRowImpl(MethodTwoDimensionalDataImpl method,
			MethodTwoDimensionalDataImpl cumulativeMethod,
			SampleCounter totalSamplesObject) {
		this.method = method;
		this.cumulativeMethod = cumulativeMethod;
		this.totalSamples = totalSamplesObject;
	}

	public double getCumulativePercentage() {
		if (cumulativeMethod == null) {
			return 0.0;
		}

		// Guards the division below, so a row reports 0 before any samples arrive.
		if (totalSamples.getSampleCount() == 0) {
			return 0.0;
		}

		double cumulativeSampleCount = getCumulativeSampleCount();
		double totalSampleCount = totalSamples.getSampleCount();

		// A cumulative count larger than the total means the shared counter is stale. The total is
		// rebuilt by summing getTotalY of every method series under the grandparent's
		// METHOD_COUNTS data, then written back so other rows see it too. For example, cumulative
		// 150 against a total of 100, with children of 60 and 90, rebuilds the total to 150 and
		// gives 100%. If any lookup in that chain is null, the old total is kept.
		if (cumulativeSampleCount > totalSampleCount) {
			try {
				final Data individualCounts = cumulativeMethod.getParent()
						.getParent().getData(ProfilingLabels.METHOD_COUNTS);
				long _totalSampleCount = 0;
				for (Data child : individualCounts.getChildren()) {
					if (child instanceof MethodTwoDimensionalDataImpl) {
						final MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl) child;
						final int samples = (int) method.getTotalY();
						if (samples != 0) {
							_totalSampleCount += samples;
						}
					}
				}
				totalSampleCount = _totalSampleCount;
				totalSamples.setSampleCount((long) totalSampleCount);
			} catch (NullPointerException e) {
				// do nothing
			}
		}

		final double cumulativePercentage = cumulativeSampleCount
				/ totalSampleCount * MAX_PERCENT;

		return cumulativePercentage;
	}

	public int getCumulativeSampleCount() {
		if (cumulativeMethod == null) {
			return 0;
		}
		return (int) cumulativeMethod.getTotalY();
	}

	public long getMethodId() {
		return getMethodData().getMethod().getUniqueIdAsNumber();
	}

	public String getMethodName() {
		return getMethodData().getLabel();
	}

	/**
	 * Example: 25 own samples out of 200 gives 25 / 200 * 100 = 12.5.
	 */
	public double getPercentage() {
		if (totalSamples.getSampleCount() > 0) {
			return ((double) getSampleCount()) / totalSamples.getSampleCount()
					* MAX_PERCENT;
		} else {
			return 0;
		}
	}

	public int getSampleCount() {
		if (method == null) {
			return 0;
		}
		return (int) method.getTotalY();
	}

	public Object[] getRowData() {
		// Size 10 matches column indexes 0 to 9 handled by get.
		final Object[] rowData = new Object[10];
		for (int i = 0; i < rowData.length; i++) {
			rowData[i] = get(i);
		}
		return rowData;
	}

	public Method getProfiledMethod() {
		return getMethodData().getMethod();
	}

	/**
	 * Callers dereference this result, so a row needs at least one of the two series.
	 */
	private MethodTwoDimensionalDataImpl getMethodData() {
		if (method != null) {
			return method;
		} else if (cumulativeMethod != null) {
			return cumulativeMethod;
		}

		return null;
	}

	/**
	 * Columns 4 and 7 carry the 100 maximum for the percentage columns beside them; indexes
	 * outside 0 to 9 give null.
	 */
	public Object get(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getMethodData().getID();
		case 1:
			return getMethodName();
		case 2:
			return getSampleCount();
		case 3:
			return getPercentage();
		case 4:
			return MAX_PERCENT;
		case 5:
			return getCumulativePercentage();
		case 6:
			return getCumulativeSampleCount();
		case 7:
			return MAX_PERCENT;

			// JIT Count
		case 8:
			return getJITCount();

			// Hotness
		case 9:
			return getHotness();

		default:
			break;
		}
		return null;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof ProfilingTableDataRowImpl) {
			final ProfilingTableDataRowImpl otherRow = (ProfilingTableDataRowImpl) o;
			return getMethodData().getID().equals(
					otherRow.getMethodData().getID());
		} else {
			return super.equals(o);
		}
	}

	public int hashCode() {
		return getMethodData().getID().hashCode();
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getJITCount() {
		return jitCount;
	}

	public void setJITCount(int jitCount) {
		this.jitCount = jitCount;
	}

	public String getHotness() {
		return hotness;
	}

	/**
	 * Stores the text form that JITTracePointHandler derives from the numeric hotness level.
	 */
	public void setHotness(int hotness) {
		this.hotness = JITTracePointHandler.convertHotnessToString(hotness);
	}
}
