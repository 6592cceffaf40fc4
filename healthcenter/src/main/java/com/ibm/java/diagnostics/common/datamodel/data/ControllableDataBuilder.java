/*
 * Joins ControllableData and ControlledDataBuilder into one type and declares no members of its
 * own.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface ControllableDataBuilder extends ControllableData, ControlledDataBuilder {
}
