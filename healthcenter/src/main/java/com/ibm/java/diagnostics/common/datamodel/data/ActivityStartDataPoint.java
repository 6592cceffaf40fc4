/*
 * Marker subtype of DataPoint with no members of its own, told apart by type alone.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface ActivityStartDataPoint extends DataPoint {
}
