/*
 * Data subtype that redeclares isEnabled and getID and adds getDescription.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface ControlledData extends Data {

	public boolean isEnabled();

	public String getID();

	public String getDescription();
}
