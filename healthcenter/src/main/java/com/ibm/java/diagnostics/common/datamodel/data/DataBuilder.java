/*
 * Mutable counterpart of Data. It adds children by object and removes them by ID, toggles
 * enabling, trims data before a given x value in named units, and reports point memory use. It
 * redeclares several Data methods. getParent returns the concrete DataImpl rather than an
 * interface, so this interface depends on the implementation package.
 */
package com.ibm.java.diagnostics.common.datamodel.data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;

public interface DataBuilder extends Data {

	public String getID();

	public DataBuilder getData(String nodeId);

	public String getLabel();

	public void removeOldDataBeforeTime(double rawXAxis, String units);

	public void truncateData();

	public void updateXValues(double changeInSeed);

	public DataPointBuilder getLargestOverallXAxisValue();

	public DataPointBuilder getEarliestOverallXAxisValue();

	public long getDataPointMemoryUse();

	public DataImpl getParent();

	public void addData(DataBuilder data);

	public Status getStatus();

	public DataBuilder getTopLevelData(String nodeId);

	public boolean isEnabled();

	public void setEnabled(boolean isEnabled);

	public void removeData(String nodeId);

	public boolean isEmpty();

	public DataBuilder findRootData();

	public DataBuilder[] getChildren();
}
