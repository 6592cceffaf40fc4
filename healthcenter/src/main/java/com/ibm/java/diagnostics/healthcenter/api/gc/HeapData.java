/*
 * A heap sample as a timestamped double, with the heap size also given as a long.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc;

import com.ibm.java.diagnostics.healthcenter.api.DoubleEvent;

public interface HeapData extends DoubleEvent {

	public long getTime();

	public long getHeapSize();
}
