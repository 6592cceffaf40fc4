package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

/**
 * Events the agent acts on (agent option event=...): none, or javacores taken on a schedule.
 */
public enum EventCollectionLevel {
	/**
	 * When no event option or property is given, the attach launcher passes event=none.
	 */
	NONE, JAVACORE
}
