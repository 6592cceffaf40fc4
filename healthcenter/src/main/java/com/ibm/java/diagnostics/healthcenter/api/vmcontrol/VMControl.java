/*
 * Controls what the monitored JVM collects. It has on/off switches for each data subsystem, most
 * with a matching is query, though verbose GC and call stack collection have none. It also offers
 * dump triggers, two stack depth settings, trace point switches and a class histogram request, and
 * it receives DataChangedEvent notifications through dataChanged.
 */
package com.ibm.java.diagnostics.healthcenter.api.vmcontrol;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterNotSupportedException;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;

public interface VMControl {

	public void setProfilingDataCollectionEnabled(boolean value);

	public void dataChanged(DataChangedEvent event);

	/**
	 * Two overloads share this name: this one takes a low and a high threshold, and the next takes
	 * only a low value.
	 */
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

	public void setCallStackCollectionEnabled(boolean value);

	public void setMaxStackDepth(int depth);

	public boolean isGCDataCollectionEnabled();

	public boolean isIODataCollectionEnabled();

	public boolean isClassesDataCollectionEnabled();

	public boolean isLockingDataCollectionEnabled();

	public boolean isNativeMemoryDataCollectionEnabled();

	public boolean isProfilingDataCollectionEnabled();

	public boolean isThreadsDataCollectionEnabled();

	/**
	 * Unlike the plain boolean switches, this one is declared to throw a HealthCenterException, so
	 * callers must handle failure.
	 */
	public void setTracePointEnabled(String tracePointID, boolean value) throws HealthCenterException;

	/**
	 * Callers must handle HealthCenterNotSupportedException, which this method declares.
	 */
	public void collectClassHistogramData() throws HealthCenterNotSupportedException;

	/**
	 * A separate setting from setMaxStackDepth, though both take an int depth.
	 */
	public void setThreadStackDepth(int depth);
}
