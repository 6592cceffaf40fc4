/*
 * Marker type for a method profile's time data; it adds no members to TimeData.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling;

import com.ibm.java.diagnostics.healthcenter.api.TimeData;

public interface MethodProfileTime extends TimeData {
}
