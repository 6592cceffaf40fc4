package com.ibm.java.diagnostics.healthcenter.api.nativememory;

import com.ibm.java.diagnostics.healthcenter.api.nativememory.impl.NativeMemoryEventObject;

/**
 * Told of each nativeMemory event of the monitored JVM.
 */
public interface NativeMemoryEventListener {

	public void nativeMemoryEvent(NativeMemoryEventObject event);
}
