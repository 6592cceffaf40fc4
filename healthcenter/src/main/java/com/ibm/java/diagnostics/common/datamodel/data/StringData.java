/*
 * Data node whose content is exposed as a single String value.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface StringData extends Data {

	public String getValue();
}
