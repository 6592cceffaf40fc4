/*
 * StringDataBuilder subtype that adds no members and is told apart by type alone.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface HTMLDataBuilder extends StringDataBuilder {
}
