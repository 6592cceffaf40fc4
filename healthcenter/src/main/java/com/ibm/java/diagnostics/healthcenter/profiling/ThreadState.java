/*
 * Tracks one thread's current method and the methods recorded since the last clear; each
 * setPreviousMethod call replaces the current method and also appends it to the stack.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;

import java.util.ArrayList;
import java.util.List;

public class ThreadState {

	private JavaMethod previousMethod;
	private final List<Method> stack = new ArrayList<>();

	public JavaMethod getPreviousMethod() {
		return previousMethod;
	}

	public void setPreviousMethod(JavaMethod previousMethod) {
		this.previousMethod = previousMethod;
		stack.add(previousMethod);
	}

	public void clearStack() {
		previousMethod = null;
		stack.clear();
	}

	/**
	 * Returns the live list, so callers see later additions and clears.
	 */
	public List<Method> getStack() {
		return stack;
	}

}
