/*
 * Tracks one thread's most recently set method and a stack of every method set so far. Each
 * setPreviousMethod call both replaces the previous method and appends it, and clearStack resets
 * both.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;

import java.util.ArrayList;
import java.util.List;

public class ThreadState {

	private JavaMethod previousMethod;
	private final List<Method> stack = new ArrayList<Method>();
	
	public JavaMethod getPreviousMethod(){
		return previousMethod;
	}
	
	public void setPreviousMethod(JavaMethod previousMethod) {
		this.previousMethod = previousMethod;
		stack.add(previousMethod);
	}
	
	public void clearStack(){
		previousMethod = null;
		stack.clear();
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers affect this state.
	 */
	public List<Method> getStack(){
		return stack;
	}
}
