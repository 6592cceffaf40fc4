package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;

import java.util.ArrayList;
import java.util.List;

/** A class to hold the state of the thread for the previous trace point. */
public class ThreadState  {

	private Method previousMethod;
	private final List<Method> stack = new ArrayList<Method>();
	
	public Method getPreviousMethod() {
		return this.previousMethod;
	}

	public void setPreviousMethod(Method previousMethod) {
		this.previousMethod = previousMethod;
		// Each set also pushes the method, so the stack keeps every method in arrival order,
		// duplicates included.
		this.stack.add(previousMethod);
	}

	/**
	 * Removes all callstack previously accumulated 
	 */
	public void clearStack() {
		previousMethod = null;
		stack.clear();
	}

	public List<Method> getStack() {
		// The live list is returned, so clearStack also empties any list a caller still holds.
		return stack;
	}

}
