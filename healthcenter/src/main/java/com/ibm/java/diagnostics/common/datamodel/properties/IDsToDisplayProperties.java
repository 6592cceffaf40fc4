/*
 * Declares no members, so it serves only as a type marker for implementations.
 */
package com.ibm.java.diagnostics.common.datamodel.properties;

public interface IDsToDisplayProperties {
}
