/*
 * Agent operation kinds; setOperation assigns every value except Unknown.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

public enum HAManagerAgentOperation {
	Unknown,
	AgentDestroyed,
	DataStackTerminated,
	DataStackMessageReceived,
	DataStackMembershipChanged,
	DataStackEvent
}
