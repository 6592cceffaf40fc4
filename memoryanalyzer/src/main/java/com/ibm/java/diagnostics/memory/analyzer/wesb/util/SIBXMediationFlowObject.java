/*
 * Holds one mediation module's request and response flows, keyed by operation, together with heap
 * counters split into total, request, response and error figures. Each add*Flow call stores two
 * things for the operation: the string returned by process("-") on the initial node, which backs
 * the getters, and the node itself, which backs equals. A new instance starts with count 1, and
 * addSIBXMediationFlowObject folds another instance's counters into this one without merging its
 * flow maps.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.util.HashMap;
import java.util.Set;

public class SIBXMediationFlowObject {
	public String moduleName;
	public String applicationName;
	public HashMap<String, String> requestFlows;
	public HashMap<String, String> responseFlows;
	/**
	 * The initial nodes are kept so that equals can compare flows by node rather than by their
	 * rendered strings.
	 */
	public HashMap<String, PrimitiveNode> requestFlowInitials;
	public HashMap<String, PrimitiveNode> responseFlowInitials;

	public int count;
	public long usedHeap;
	public long retainedHeap;
	public long requestUsedHeap;
	public long responseUsedHeap;
	public long errorUsedHeap;
	public long requestRetainedHeap;
	public long responseRetainedHeap;
	public long errorRetainedHeap;

	/**
	 * Chooses the equality rule: when true, equals can match two objects by application and module
	 * name alone.
	 */
	private boolean isSystemDump = false;

	public SIBXMediationFlowObject(String applicationName, String moduleName,
			boolean isSystemDump) {
		super();
		this.moduleName = moduleName;
		this.applicationName = applicationName;
		this.isSystemDump = isSystemDump;
		count = 0;
		usedHeap = 0;
		retainedHeap = 0;
		requestUsedHeap = 0;
		responseUsedHeap = 0;
		errorUsedHeap = 0;
		requestRetainedHeap = 0;
		responseRetainedHeap = 0;
		errorRetainedHeap = 0;
		requestFlows = new HashMap<String, String>();
		responseFlows = new HashMap<String, String>();
		requestFlowInitials = new HashMap<String, PrimitiveNode>();
		responseFlowInitials = new HashMap<String, PrimitiveNode>();
		// The count starts at 1 because a new object counts itself as one occurrence.
		incrementCount();
	}

	public void addRequestFlow(String operation, PrimitiveNode initialPrimitive) {
		// Adding the same operation again replaces both the stored string and the stored node.
		requestFlows.put(operation, initialPrimitive.process("-"));
		requestFlowInitials.put(operation, initialPrimitive);
	}

	public void addResponseFlow(String operation,
			PrimitiveNode initialPrimitive) {
		responseFlows.put(operation, initialPrimitive.process("-"));
		responseFlowInitials.put(operation, initialPrimitive);
	}

	public String getName() {
		return applicationName + ":" + moduleName;
	}

	public String getRequestFlow(String operation) {
		return requestFlows.get(operation);
	}

	public String getResponseFlow(String operation) {
		return responseFlows.get(operation);
	}

	public Set<String> getRequestOperations() {
		// HashMap.keySet is a live view, so operations added later also show up in a set returned
		// earlier.
		return requestFlows.keySet();
	}

	public Set<String> getResponseOperations() {
		return responseFlows.keySet();
	}

	public long getRetainedHeap() {
		return retainedHeap;
	}

	public void setRetainedHeap(long retainedHeap) {
		this.retainedHeap = retainedHeap;
	}

	public void incrementCount() {
		count++;
	}

	public void incrementUsedHeap(long increment) {
		usedHeap += increment;
	}

	public void incrementRetainedHeap(long increment) {
		retainedHeap += increment;
	}

	public void incrementReqUsedHeap(long reqIncrement) {
		requestUsedHeap += reqIncrement;
	}

	public void incrementReqRetainedHeap(long reqIncrement) {
		requestRetainedHeap += reqIncrement;
	}

	public void incrementReqHeap(long reqUsed, long reqRetained) {
		requestUsedHeap += reqUsed;
		requestRetainedHeap += reqRetained;
	}

	public void incrementResUsedHeap(long resIncrement) {
		responseUsedHeap += resIncrement;
	}

	public void incrementResRetainedHeap(long resIncrement) {
		responseRetainedHeap += resIncrement;
	}

	public void incrementResHeap(long resUsed, long resRetained) {
		responseUsedHeap += resUsed;
		responseRetainedHeap += resRetained;
	}

	public void incrementErrUsedHeap(long errIncrement) {
		errorUsedHeap += errIncrement;
	}

	public void incrementErrRetainedHeap(long errIncrement) {
		errorRetainedHeap += errIncrement;
	}

	public void incrementErrHeap(long errUsed, long errRetained) {
		errorUsedHeap += errUsed;
		errorRetainedHeap += errRetained;
	}

	/**
	 * The count goes up by exactly one whatever the other object's count is: if this has 1 and the
	 * other has 3, the result is 2. The other object's flow maps are not copied.
	 */
	public void addSIBXMediationFlowObject(SIBXMediationFlowObject flowObject) {
		incrementCount();
		incrementRetainedHeap(flowObject.retainedHeap);
		incrementUsedHeap(flowObject.usedHeap);
		incrementResRetainedHeap(flowObject.responseRetainedHeap);
		incrementResUsedHeap(flowObject.responseUsedHeap);
		incrementReqRetainedHeap(flowObject.requestRetainedHeap);
		incrementReqUsedHeap(flowObject.requestUsedHeap);
		incrementErrRetainedHeap(flowObject.errorRetainedHeap);
		incrementErrUsedHeap(flowObject.errorUsedHeap);
	}

	/**
	 * Only changes the equality rule used by later equals calls; nothing stored is recomputed.
	 */
	public void setIsSystemDumps(boolean isSystemDump) {
		this.isSystemDump = isSystemDump;
	}

	@Override
	public boolean equals(Object compare) {
		SIBXMediationFlowObject other = (SIBXMediationFlowObject) compare;
		// With the name rule, matching names return true at once; if the names differ, the node
		// check below still runs.
		if (isSystemDump && this.getName().equals(other.getName()))
			return true;
		// The check goes one way only: every node here must appear among the other object's
		// values, using containsValue so operation keys are ignored. Extra nodes on the other side
		// are allowed, and empty maps pass.
		for (PrimitiveNode pn : requestFlowInitials.values())
			if (!other.requestFlowInitials.containsValue(pn))
				return false;
		for (PrimitiveNode pn : responseFlowInitials.values())
			if (!other.responseFlowInitials.containsValue(pn))
				return false;
		return true;
	}
}
