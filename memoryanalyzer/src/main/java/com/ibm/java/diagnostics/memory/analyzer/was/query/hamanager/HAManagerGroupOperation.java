/*
 * Group callback operations; setOperation never assigns Unknown.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

public enum HAManagerGroupOperation {
	
	Unknown,
	MayActive, 
	MayActiveCancelled, 
	Activate,
	Deactivate,
	OnMessage,
	MembershipChanged,
	IsAlive
	
}
