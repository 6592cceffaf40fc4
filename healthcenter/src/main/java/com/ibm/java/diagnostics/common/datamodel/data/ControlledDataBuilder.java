/*
 * Joins ControlledData and DataBuilder into one type, adding no methods.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface ControlledDataBuilder extends ControlledData, DataBuilder {
}
