package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;

/**
 * <p>
 * A lightweight holder for a sampled {@code Method} and its optional call stack.
 */

public class ProfilingInternalObject extends BaseInternalObject {

	private Method method;
	/**
	 * Null unless setCallStack is called, because the constructor takes only the sampled method.
	 */
	private Method[] callStack;

	public ProfilingInternalObject(long eventTime, Method method) {
		super(eventTime);
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}

	public Method[] getCallStack() {
		return callStack;
	}

	public void setCallStack(Method[] callStack) {
		this.callStack = callStack;
	}

}
