/*
 * Marker subtype of DataPoint that declares no methods beyond those it inherits.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface ActivityEndDataPoint extends DataPoint {
}
