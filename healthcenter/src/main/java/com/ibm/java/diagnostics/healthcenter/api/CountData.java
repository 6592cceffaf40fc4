/*
 * A timestamped count sample, where getTime restates the TimeData method.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public interface CountData extends TimeData {

	public long getTime();

	public long getCount();
}
