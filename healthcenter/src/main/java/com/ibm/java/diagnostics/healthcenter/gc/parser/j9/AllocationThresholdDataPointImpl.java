/*
 * Represents one plotted allocation point that also carries the low and high allocation thresholds
 * in force when it was recorded. It finds the stack trace for the same moment lazily, the first
 * time the stack top or the full stack is asked for. The lookup uses the trigger id and this
 * point's x value within the root data. When no trace is found, both text methods return an empty
 * string.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteProvider;
import com.ibm.java.diagnostics.healthcenter.stacks.CallStack;
import com.ibm.java.diagnostics.healthcenter.stacks.StackData;
import com.ibm.java.diagnostics.healthcenter.stacks.StackTraceDataPoint;

public class AllocationThresholdDataPointImpl extends DataPointImpl implements
		CallSiteProvider {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	/**
	 * Key passed to the stack trace search, and the value reported by getTriggerID.
	 */
	public static final String TRIGGER = "j9mm.234";

	private StackTraceDataPoint stackDataPoint;
	private double lowThreshold;
	private double highThreshold;
	private Data rootData;

	public AllocationThresholdDataPointImpl(int sequenceUID, double x, double y, AxisPair axisPair, double low, double high, Data rootData) {
		super(sequenceUID, x, y, axisPair);
		this.lowThreshold = low;
		this.highThreshold = high;
		this.rootData = rootData;
	}

	public String getStackTop() {
		getStackDataPoint();
		if (this.stackDataPoint == null) {
			return EMPTY_STRING;
		}
		return this.stackDataPoint.getStackTop();
	}

	/**
	 * Only a non-null result is kept, so a point with no matching trace repeats the search on
	 * every call.
	 */
	private StackTraceDataPoint getStackDataPoint() {
		if (this.stackDataPoint == null) {
			this.stackDataPoint = StackData.findStackTrace(TRIGGER, this.getRawX(), this.rootData);
		}
		return this.stackDataPoint;
	}

	public String getFullStack() {
		getStackDataPoint();
		if (this.stackDataPoint == null) {
			return EMPTY_STRING;
		}
		CallStack stack = this.stackDataPoint.getStack();
		StringBuffer buf = new StringBuffer();
		buf.append(getStackTop());
		// Starts at 1, after the stack top appended above. For example, a stack of size 3 gives
		// three newline-separated lines: the top, then entries 1 and 2.
		for (int i = 1; i < stack.getStackSize(); i++) {
			buf.append(NEWLINE);
			buf.append(stack.getStackEntry(i).getEntry());
		}
		return buf.toString();
	}

	public double getLowThreshold() {
		return this.lowThreshold;
	}

	public double getHighThreshold() {
		return this.highThreshold;
	}

	public String getCallSite() {
		return this.getStackTop();
	}

	public String getTriggerID() {
		return TRIGGER;
	}

}
