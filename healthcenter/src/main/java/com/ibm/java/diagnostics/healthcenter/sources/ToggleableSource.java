/*
 * A marker subtype of Source that declares no further methods.
 */
package com.ibm.java.diagnostics.healthcenter.sources;

public interface ToggleableSource extends Source {
}
