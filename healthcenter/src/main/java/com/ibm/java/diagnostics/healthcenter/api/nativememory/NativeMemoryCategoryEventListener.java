package com.ibm.java.diagnostics.healthcenter.api.nativememory;

import com.ibm.java.diagnostics.healthcenter.api.nativememory.impl.NativeMemoryCategoryEventObject;

/**
 * Told of each nativeMemoryCategory event of the monitored JVM.
 */
public interface NativeMemoryCategoryEventListener {

	/**
	 * Added through addNativeMemoryCategoryListener and dropped through
	 * removeNativeMemoryCategoryListener.
	 */
	public void nativeMemoryCategoryEvent(NativeMemoryCategoryEventObject event);
}
