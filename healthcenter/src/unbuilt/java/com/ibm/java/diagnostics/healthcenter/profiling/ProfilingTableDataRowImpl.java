package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.healthcenter.jit.JITTracePointHandler;

/**
 * 
 * Class that represents a row in the profiling table. This class has 
 * various getter methods to provide each column with the correct data.
 * 
 */
public class ProfilingTableDataRowImpl implements ProfilingTableRow {

	private static final Double MAX_PERCENT = new Double(100.0);
	private final MethodTwoDimensionalDataImpl method;
	private final MethodTwoDimensionalDataImpl cumulativeMethod;
	private final SampleCounter totalSamples;
	private boolean isEnabled = true;
	private int jitCount = 0;
	private String hotness = null;
	
	/**
	 * Constructor that takes in the method data, which provides the
	 * names, count and cumulative count of samples for a method. 
	 * 
	 * @param method The method data representing a method found in the tree.
	 * @param cumulativeMethod The cumulative method data for the same method.
	 * @param totalSamplesObject Object keeping track of the the number of 
	 * samples represented by the entire method tree. 
	 */
	public ProfilingTableDataRowImpl(MethodTwoDimensionalDataImpl method, MethodTwoDimensionalDataImpl cumulativeMethod, SampleCounter totalSamplesObject){
		this.method = method;
		this.cumulativeMethod = cumulativeMethod;
		this.totalSamples = totalSamplesObject;
		
	}

	/**
	 * Gets the cumulative percent of this row, which is the 
	 * cumulative sample count divided by the total number of samples and multiplied
	 * by 100. 
	 * @return cumulative percent of this row. 
	 */
	public double getCumulativePercentage() {
		if (cumulativeMethod == null)  {
			return 0.0;
		} else if (totalSamples.getSampleCount() == 0) {
			return 0.0;
		}
		double cumulativeSampleCount = getCumulativeSampleCount();
		double totalSampleCount = totalSamples.getSampleCount();	
		
		// A cumulative count above the stored total means the total is stale, so it is rebuilt by
		// summing the per-method counts held two levels up, under METHOD_COUNTS, and written back
		// to the shared counter so that every row sees the new total.
		if (cumulativeSampleCount > totalSampleCount) {
			// Any missing parent or missing METHOD_COUNTS node ends up in the empty catch, leaving
			// the old total in place, so the percentage can then exceed 100.
			try {
				Data individualCounts = cumulativeMethod.getParent().getParent().getData(ProfilingLabels.METHOD_COUNTS);
				long _totalSampleCount = 0;
				for (Data child: individualCounts.getChildren()) {
					if (child instanceof MethodTwoDimensionalDataImpl) {
						MethodTwoDimensionalDataImpl method =  (MethodTwoDimensionalDataImpl)child;
						// Each count is cast to int before it is added to the long sum, so a
						// single method's count over Integer.MAX_VALUE wraps before it is summed.
						int samples = (int) method.getTotalY();
						if (samples != 0) {
							_totalSampleCount += samples;
						}
					}
				}
				
				totalSampleCount = _totalSampleCount;
				totalSamples.setSampleCount((long)totalSampleCount);
			} catch (NullPointerException ex) {
			}
			
		}
		
		// For example, 30 cumulative samples out of 120 gives (30/120)*100 = 25.0. The rebuilt
		// total could be zero, and then this gives Infinity or NaN rather than 0.0.
		double cumulativePercentage = (cumulativeSampleCount/totalSampleCount)*MAX_PERCENT;
		return cumulativePercentage;
	}

	/**
	 * Returns the number of times the method represented by this row was
	 * found in the entire tree. 
	 * @return number of samples for this method in the entire tree. 
	 */
	public int getCumulativeSampleCount() {
		if (cumulativeMethod == null)  {
			return 0;
		}
		int count = (int) cumulativeMethod.getTotalY();
		return count;
	}

	/**
	 * Returns the ID of this row. 
	 * @return ID of this row. 
	 */
	public long getMethodId() {
		return getMethodData().getMethod().getUniqueIdAsNumber();
	}

	/**
	 * Returns the unique name of this row. 
	 * @return unique name of this row. 
	 */
	public String getMethodName() {
		return getMethodData().getLabel();
	}
	
	/**
	 * Returns the percent of this row, which is the current number of samples 
	 * divided by the total number of samples and multiplied by 100. 
	 * @return percent of this row. 
	 */
	public double getPercentage() {
		// A total of zero or less gives 0.0, which avoids dividing by zero.
		if (totalSamples.getSampleCount() > 0) {
			return ((double) getSampleCount()/totalSamples.getSampleCount())*MAX_PERCENT;
		}
		return 0.0;
	}

	/**
	 * Returns the current number of samples for this row.  This does not
	 * include the samples that may exist for the method represented by this
	 * row that may exist outside of the last node created. 
	 * @return current number of samples for this row. 
	 */
	public int getSampleCount() {
		if (method == null)  {
			return 0;
		}
		int count = (int) method.getTotalY();
		return count;
	}


	/**
	 * @return the rowData
	 */
	public Object[] getRowData() {
		// The size 10 matches cases 0 to 9 in get(int). Add to both if a column is added.
		Object[] rowData = new Object[10];
		for (int i = 0;i<rowData.length;i++) {
			rowData[i] = get(i);
		}
		return rowData;
	}

	/**
	 * @return the unique data that this row represents
	 */
	public Method getProfiledMethod() {
		return getMethodData().getMethod();
	}
	
	/**
	 * Gets the unique method data from either the datapoint 
	 * or the cumulative (in order of importance) and returns the value
	 * or <code>null</code> if both are null;
	 * @return the method data from either the datapoint 
	 * or the cumulative (in order of importance)
	 */
	private MethodTwoDimensionalDataImpl getMethodData() {
		if (method!=null) {
			return method;
		}
		else if (cumulativeMethod != null) {
			return cumulativeMethod;
		}
		return null;
	}

	/**
	 * Returns the object to be used for the specified column.
	 * @param columnIndex column index of the data to be used for the column
	 * @return object representing the data that can be used for the column
	 */
	@Override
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
		// Columns 4 and 7 always hold 100, the upper bound of the percentage columns 3 and 5.
		case 4:
			return MAX_PERCENT;
		case 5:
			return getCumulativePercentage();
		case 6:
			return getCumulativeSampleCount();
		case 7:	
			return MAX_PERCENT;
		case 8:
			return getJITCount();
		case 9:
			return getHotness();
		// An index outside 0 to 9 gives null.
		default:
			break;
		}
		return null;
	}
	
	
	/**
	 * Two rows are equal when their method data has the same ID.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		else if (o instanceof ProfilingTableDataRowImpl) {
			final ProfilingTableDataRowImpl oRow = (ProfilingTableDataRowImpl) o;
			// Equality depends only on the method data ID, so a row built from method data and a
			// row built only from cumulative data with the same ID are equal. hashCode uses the
			// same ID, keeping the two consistent.
			return getMethodData().getID().equals(oRow.getMethodData().getID());
		}
		return super.equals(o);
	}
	/**
	 * Hashcode for this row, based on the ID of the method data.
	 */
	@Override
	public int hashCode() {
		return getMethodData().getID().hashCode();
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.profiling.ProfilingTableRow#isEnabled()
	 */
	public boolean isEnabled() {
		return this.isEnabled;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.profiling.ProfilingTableRow#setEnabled(boolean)
	 */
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

	public void setHotness(int hotness) {
		this.hotness = JITTracePointHandler.convertHotnessToString(hotness);
	}
}
