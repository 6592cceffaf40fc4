/*
 * A call-tree node holding a method name, a weight and two lists of neighbouring nodes, one for
 * callers and one for callees. Each add call records one direction only, so builders add the
 * reverse link themselves; lists accept duplicates. The getters copy the lists into new arrays, so
 * changing a returned array leaves the node unchanged.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfilingNode;

import java.util.ArrayList;

public class MethodProfilingNodeImpl implements MethodProfilingNode {
	

	private double weight;
	private String methodName;
	private ArrayList<MethodProfilingNode> callingMethods;
	private ArrayList<MethodProfilingNode> methodsCalled;
	
	/**
	 * Package-private, so only code in this package builds nodes; both lists start empty, so the
	 * getters return zero-length arrays until links are added.
	 */
	MethodProfilingNodeImpl(String methodName, double weight) {
		this.weight = weight;
		this.methodName = methodName;
		callingMethods = new ArrayList<MethodProfilingNode>();
		methodsCalled = new ArrayList<MethodProfilingNode>();
		
		
	}

	public void addCallingMethod(MethodProfilingNode callingMethod){
		callingMethods.add(callingMethod);
	}
	
	@Override
	public MethodProfilingNode[] getCallingMethods(){
		
		MethodProfilingNode[] tempNodes = new MethodProfilingNode[callingMethods.size()];
		return callingMethods.toArray(tempNodes);
	}

	@Override
	public String getMethodName(){
		
		return methodName;
	}
	
	@Override
	public MethodProfilingNode[] getCalledMethods() {

		MethodProfilingNode[] tempNodes = new MethodProfilingNode[methodsCalled.size()];
		return methodsCalled.toArray(tempNodes);
	}

	@Override
	public double getWeight() {
		return weight;
	}

	public void addCalledMethod(MethodProfilingNode calledMethod) {
		methodsCalled.add(calledMethod);
	}
}
