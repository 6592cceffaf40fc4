/*
 * A marker for sources that add nothing beyond Source.
 */
package com.ibm.java.diagnostics.healthcenter.sources;

public interface DynamicSource extends Source {
}
