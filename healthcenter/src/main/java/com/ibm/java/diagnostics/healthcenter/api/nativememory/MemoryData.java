/*
 * A size read at a given time, exposed as a DoubleEvent.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory;

import com.ibm.java.diagnostics.healthcenter.api.DoubleEvent;

public interface MemoryData extends DoubleEvent {

	public long getSize();

	public long getTime();
}
