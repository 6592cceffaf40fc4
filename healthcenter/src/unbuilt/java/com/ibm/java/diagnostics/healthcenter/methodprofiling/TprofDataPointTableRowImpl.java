/*
 * Immutable table row that pairs a sample timestamp with its sample count, read by column index
 * through get.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

public class TprofDataPointTableRowImpl implements TprofTableRow{
	
	
	private final double timestamp;
	private final int samples;

	
	public TprofDataPointTableRowImpl(double timestamp, int samples){
		this.timestamp = timestamp;
		this.samples = samples;
	}
	
	public double getTimestamp() {
		return timestamp;
	}
	
	public int getSamples() {
		return samples;
	}
	
	/**
	 * The array has 10 slots, but get fills only column 0 (timestamp) and column 1 (samples);
	 * slots 2 to 9 stay null.
	 */
	public Object[] getRowData() {
		Object[] rowData = new Object[10];
		for (int i = 0; i < rowData.length; i++) {
			rowData[i] = get(i);
		}
		return rowData;
	}
	
	
	@Override
	public Object get(int columnIndex) {
		switch (columnIndex) {
		case TprofDataPointTableImpl.TIMESTAMP_COLUMN:
			return getTimestamp();
		case TprofDataPointTableImpl.COUNT_COLUMN:
			return getSamples();
		default:
			return null;
		}
	}
	
	/**
	 * Equality compares timestamps only, so two rows with the same timestamp but different sample
	 * counts are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof TprofDataPointTableRowImpl) {
					TprofDataPointTableRowImpl otherRow = (TprofDataPointTableRowImpl) o;
					if (getTimestamp() == otherRow.getTimestamp()) {
					return true;
				} else {
					return false;
				}
		} else {
			return super.equals(o);
		}
	}


}
