/*
 * Selects the statistic CalculateAggregate computes over the sorted heap sizes.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

public enum AggregateType {
	Sum,
	Mean,
	Median,
	Minimum,
	Maximum
}
