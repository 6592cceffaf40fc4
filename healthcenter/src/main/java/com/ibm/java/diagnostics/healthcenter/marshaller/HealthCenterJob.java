/*
 * A named job whose run method does the work and returns a long.
 */
package com.ibm.java.diagnostics.healthcenter.marshaller;

public interface HealthCenterJob {

	public long run();

	public String getName();
}
