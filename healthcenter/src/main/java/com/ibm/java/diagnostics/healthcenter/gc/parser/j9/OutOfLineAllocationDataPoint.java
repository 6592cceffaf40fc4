/*
 * Holds one allocation data point with a class address and name, and finds its call stack lazily.
 * The stack trace is looked up by the "j9mm.395" trigger ID and this point's raw x value within
 * rootData, then cached and used by the stack-top, call-site and full-stack getters; each returns
 * an empty string when no trace is found.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteProvider;
import com.ibm.java.diagnostics.healthcenter.stacks.CallStack;
import com.ibm.java.diagnostics.healthcenter.stacks.StackData;
import com.ibm.java.diagnostics.healthcenter.stacks.StackTraceDataPoint;

public class OutOfLineAllocationDataPoint extends DataPointImpl implements CallSiteProvider {

	private final static String EMPTY_STRING = "";
	private final static String NEWLINE = "\n";
	public final static String OOL_TRACEPOINT = "j9mm.395";
	private StackTraceDataPoint stackDataPoint;
	private Long classAddress;
	private String className;
	private Data rootData;

	public OutOfLineAllocationDataPoint(int sequenceUID, double x, double y, AxisPair axisPair, Long classAddress, String className, Data rootData) {
		super(sequenceUID,x, y, axisPair);
		this.classAddress = classAddress;
		this.className = className;
		this.rootData = rootData;
	}


	public String getStackTop() {
		// Called for its side effect of filling the cached stackDataPoint field read next.
		getStackDataPoint();
		if (stackDataPoint == null) {
			return EMPTY_STRING;
		}
		return stackDataPoint.getStackTop();
	}



	private StackTraceDataPoint getStackDataPoint() {
		// A null lookup result is not cached, so the search is retried on each later call until it
		// finds a trace.
		if (stackDataPoint == null){
			stackDataPoint = StackData.findStackTrace(OOL_TRACEPOINT, getRawX(), rootData);
		}
		return stackDataPoint;
	}

	public Long getClassAddress() {
		return classAddress;
	}

	public String getClassName() {
		return className;
	}

	public String getFullStack() {
		getStackDataPoint();
		if (stackDataPoint == null) {
			return EMPTY_STRING;
		}
		CallStack stack = stackDataPoint.getStack();
		StringBuffer buf = new StringBuffer();
		// The first line comes from getStackTop, so the loop starts at index 1; a three-entry
		// stack gives top, newline, entry 1, newline, entry 2.
		buf.append(getStackTop());
		for (int i = 1; i < stack.getStackSize(); i++) {
			buf.append(NEWLINE);
			buf.append(stack.getStackEntry(i).getEntry());
		}
		return buf.toString();
	}

	@Override
	public String getCallSite() {
		return getStackTop();
	}

	@Override
	public String getTriggerID() {
		return OOL_TRACEPOINT;
	}
}
