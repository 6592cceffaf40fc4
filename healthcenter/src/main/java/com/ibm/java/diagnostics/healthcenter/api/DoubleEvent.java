/*
 * A timestamped sample that carries one double value.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public interface DoubleEvent extends TimeData {

	public double getValue();
}
