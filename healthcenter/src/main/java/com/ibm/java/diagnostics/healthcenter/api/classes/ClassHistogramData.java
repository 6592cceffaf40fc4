/*
 * One histogram entry at a time, giving a class name, size and count as a DoubleEvent.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes;

import com.ibm.java.diagnostics.healthcenter.api.DoubleEvent;

public interface ClassHistogramData extends DoubleEvent {

	public long getTime();

	public String getClassName();

	public long getClassSize();

	public long getClassCount();
}
