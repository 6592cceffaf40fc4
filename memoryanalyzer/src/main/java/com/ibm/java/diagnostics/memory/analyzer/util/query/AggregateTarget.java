/*
 * Selects which per-object heap size CalculateAggregate reads and sorts by.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

public enum AggregateTarget {
	RetainedHeapSize,
	ShallowHeapSize
}
