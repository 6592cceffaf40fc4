/*
 * Mutable StringData: values can be added or cleared, and the status is set directly.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface StringDataBuilder extends StringData, DataBuilder {

	public void addValue(String value);

	public void setStatus(Status status);

	public void addData(DataBuilder data);

	public void clearValue();
}
