package com.ibm.java.diagnostics.healthcenter.api.vmcontrol;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;

public interface VMControl {

	public void setProfilingDataCollectionEnabled(boolean value);

	public void dataChanged(DataChangedEvent event);

	public void setObjectAllocationsEnabled(long lowThreshold, long highThreshold);

	public void setObjectAllocationsEnabled(long lowValue);

	public void setVerboseGCCollectionEnabled(boolean value);

	public boolean triggerHeapDump();

	public boolean triggerJavaDump();

	public boolean triggerSystemDump();

	public void setGCDataCollectionEnabled(boolean value);

	public void setClassesDataCollectionEnabled(boolean value);

	public void setIODataCollectionEnabled(boolean value);

	public void setLockingDataCollectionEnabled(boolean value);

	public void setNativeMemoryDataCollectionEnabled(boolean value);

	public void setThreadDataCollectionEnabled(boolean value);
}
