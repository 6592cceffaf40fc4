/*
 * StringData that redeclares getStatus and adds no new methods.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface StructuredStringData extends StringData {

	public Status getStatus();
}
