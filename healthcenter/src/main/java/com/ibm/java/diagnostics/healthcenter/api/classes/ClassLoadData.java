/*
 * One class at a time, with its name and whether it came from a shared cache.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes;

import com.ibm.java.diagnostics.healthcenter.api.TimeData;

public interface ClassLoadData extends TimeData {

	public long getTime();

	public String getClassName();

	public boolean isSharedCache();
}
