/*
 * Mutable holder of a long total and a boolean flag, with no behaviour.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

public class Statistics
{
	public long Total;
	public boolean HitMaxDepth;
}
