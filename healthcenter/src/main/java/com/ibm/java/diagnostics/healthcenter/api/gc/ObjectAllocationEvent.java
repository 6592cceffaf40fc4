/*
 * Marker interface with no methods; ObjectAllocationEventListener receives instances of it.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc;

public interface ObjectAllocationEvent {
}
