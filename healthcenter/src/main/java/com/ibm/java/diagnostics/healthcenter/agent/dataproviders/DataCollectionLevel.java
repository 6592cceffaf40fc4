package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

/**
 * How much data the agent collects (agent option level=...). Order matters: callers compare
 * ordinals, and every level above OFF collects data.
 */
public enum DataCollectionLevel {
	/**
	 * NONE comes before OFF, so it sorts below every level that collects.
	 */
	NONE, OFF, LOW, FULL, HEADLESS, INPROCESS
}
