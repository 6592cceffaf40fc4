/*
 * Carries one shared class cache snapshot as an event at time x; the constructor sets none of the
 * public fields, so the numbers start at zero and the name, directory and disabled reason at null
 * until the builder assigns them.
 */
package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;

/**
 * Data point type to hold shared cache info.
 */
public class SharedCacheDataPointImpl extends EventDataPoint {
	public String cacheName;
	public String cacheDir;

	public long cacheSize;
	public long freeBytes;
	public long softMaxBytes;
	public long ROMClassBytes;
	public long AOTBytes;
	public long AOTDataBytes;
	public long JITHintDataBytes;
	public long JITProfileDataBytes;

	public long numROMClasses;
	public long numAOTMethods;
	
	public SharedCacheDisabledReason disabledReason;

	public SharedCacheDataPointImpl(int sequenceUID, double x, AxisPair axisPair) {
		super(sequenceUID, x, axisPair);
	}
}
