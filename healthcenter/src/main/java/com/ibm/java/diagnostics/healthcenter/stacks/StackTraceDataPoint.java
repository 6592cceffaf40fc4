package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

/**
 * Data point class associated with a sample data series.
 *
 * This is the implementation of sample DPs that keep the stack data.
 *
 */
public class StackTraceDataPoint extends EventDataPoint{
		private final CallStack stack = new CallStack();
		private String triggerID;
		
	private static final String EMPTY_STRING = "";
		/**Constructor. Sets the timestamp and axes
		 * @param axes The axes to associate with the data point
		 * @param trace Trigger trace point
		 * @param md trace's meta data
		 */
		public StackTraceDataPoint(AxisPair axes, TracePoint trace, TraceMetaData md) {
			// The first argument to the superclass is fixed at 0; the timestamp comes from the
			// trace point and its metadata.
			super(0, TraceAxisUtil.getTimestampMS(trace, md), axes);
			// The trigger ID joins component and ID with a dot, so a trace point with component
			// "j9vm" and ID 42 gives "j9vm.42".
			triggerID = trace.getComponent() + "." + trace.getID();
		}
		
		/**Gets the call stack.
		 * @return stack
		 */
		public CallStack getStack() {
			return stack;
		}

		public String getTriggerID() {
			return triggerID;
		}
		
		public void addStackEntry(int i, StackEntry stackEntry) {
			stack.addStackEntry(i, stackEntry);
		}

		/**
		 * Returns the entry at index 0, or an empty string when the stack has no entry there, so
		 * callers never receive null from this method.
		 */
		public String getStackTop() {
			StackEntry top = stack.getStackEntry(0);
			if (top == null) {
				return EMPTY_STRING;
			}
			return top.getEntry();
		}
	
	
}
