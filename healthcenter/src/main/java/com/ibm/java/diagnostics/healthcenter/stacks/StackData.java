/*
 * Stores stack traces under one node in the data model. It keeps a list of distinct StackEntry
 * objects and, for each trigger id, a two-dimensional series of StackTraceDataPoints, with a child
 * series for each top-of-stack site. Static lookups locate this node in a root data tree, and
 * buildCallSiteTree turns one site's series into a CallSiteTreeData. addStackDataPoint also
 * completes and publishes any cached object allocation event before it stores the stack.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationInternalObject;

import java.util.ArrayList;

public class StackData extends DataImpl
{
	/**
	 * Used to share entries between stacks; lookups use StackEntry.equals with a linear search.
	 */
	private final ArrayList<StackEntry> entries = new ArrayList<StackEntry>();
	private static final DataFactory factory = DataFactory.getFactory();
	private AxisPair axes;

	public static StackData getStackData( Data rootData ) 
	{	
		StackData stackData = null;
		if (rootData != null)
		{
			stackData = getStackData((DataBuilder) rootData);
		}	
		return stackData;
	}

	/**
	 * A node under the label that is not a StackData is removed and null is returned, so
	 * createStackData will put a new StackData in its place.
	 */
	public static StackData getStackData( DataBuilder data ) 
	{	
		DataBuilder stackData = data.getTopLevelData(StackLabels.STACK_DATA);
		if (!(stackData instanceof StackData))
		{
			data.removeData(StackLabels.STACK_DATA);
			stackData = null;
		}
		return (StackData) stackData;
	}
	
	public static StackData createStackData( DataBuilder data, AxisPair axes ) 
	{	
		DataBuilder stackData = getStackData(data);
		if (stackData == null)
		{
			stackData = new StackData(axes);
			data.addData(stackData);
		}
		return (StackData) stackData;
	}


	protected StackData(AxisPair axes) {
		super(StackLabels.STACK_DATA);
		this.axes = axes;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}


	/**
	 * Adding an equal call site twice returns the same instance and leaves the list at one entry.
	 */
	public StackEntry addStackEntry(String callSite) {
		StackEntry stackEntry = new StackEntry(callSite);
		int index = entries.indexOf(stackEntry);
		if (index >= 0)
		{
			stackEntry = entries.get(index);
		}
		else
		{
			entries.add(stackEntry);
		}

		return stackEntry;
	}


	public void addStackDataPoint(StackTraceDataPoint stackDataPoint)
	{
		CallStack callStack = stackDataPoint.getStack();
		String trigger = stackDataPoint.getTriggerID();


		// If there's a cached object allocation event, attach the stack to it and publish it
		final ObjectAllocationInternalObject cachedOAEvent = ObjectAllocationEventHandler.getCachedObject();

		// A cached allocation event is published on the next stack of any trigger, but the stack
		// is attached to it only for the two listed triggers. Afterwards the cache is cleared and
		// the stack-trace flag reset.
		if (cachedOAEvent != null){
			if(trigger.equals("j9mm.234") || trigger.equals("j9mm.395")){
				// Builds a newline-separated text: the stack top, then entries from index 1 on.
				// For example, [top, X, Y] gives "top\nX\nY".
				final StringBuffer fullStack = new StringBuffer();
				final String stackTop = stackDataPoint.getStackTop();
				fullStack.append(stackTop);


				for(int i = 1; i < callStack.getStackSize(); i++){
					fullStack.append("\n"); //$NON-NLS-1$
					fullStack.append(callStack.getStackEntry(i).getEntry()); 
				}

				cachedOAEvent.setCallStack(fullStack.toString());
				cachedOAEvent.setRequestSite(stackTop);
			}

			MarshallerImpl.getMarshaller().getObjectAllocationEventHandler().addEvent(cachedOAEvent);

			ObjectAllocationEventHandler.setCachedObject(null);
			ObjectAllocationEventHandler.setStackTraceDetected(false);
		}

		// Don't attempt to gather stack trace data if we are in event-only mode.
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		// The trigger series is created on first use with the shared axes.
		TwoDimensionalDataBuilder stacks = getStacks(trigger);
		if (stacks == null)
		{
			stacks = factory.createTwoDimensionalData(trigger, axes);
			addData(stacks);
		}

		stacks.addDataPointBuilder(stackDataPoint);
		
		
		// The same data point also goes into a child series named by its top entry's text; a null
		// or empty stack is added only to the trigger series.
		if (callStack != null && callStack.getStackSize() > 0)
		{
			StackEntry stackEntry = stackDataPoint.getStack().getStackEntry(0);
	
			
			TwoDimensionalDataBuilder counts = (TwoDimensionalDataBuilder)((DataBuilder)stacks).getTopLevelData(stackEntry.getEntry());
			if (counts == null)
			{
				counts = factory.createTwoDimensionalData(stackEntry.getEntry(), axes);
				stacks.addData(counts);
			}
			counts.addDataPointBuilder(stackDataPoint);
		}
	}


	public TwoDimensionalDataBuilder getStacks(String triggerID) {
		TwoDimensionalDataBuilder stacks = (TwoDimensionalDataBuilder) getTopLevelData(triggerID);
		return stacks;
	}
	
	public static TwoDimensionalDataBuilder findStacks(String triggerID, Data rootData) 
	{
		StackData stackData = getStackData(rootData);
		if( stackData != null ){
			return stackData.getStacks(triggerID);
		}
		return null;
	}
	
	/**
	 * The call site is matched against a child series label, which is the text of a stack's top
	 * entry.
	 */
	public static TwoDimensionalDataBuilder findCallSiteCounts(String triggerID, String callSite, Data rootData)
	{
		TwoDimensionalDataBuilder stacks = findStacks(triggerID, rootData);
		if (stacks == null)
		{
			return null;
		}
		
		TwoDimensionalDataBuilder counts  = (TwoDimensionalDataBuilder)((DataBuilder)stacks).getTopLevelData(callSite);
		return counts;
	}

	public TwoDimensionalDataBuilder getCallSiteCounts(String triggerID, String callSite)
	{
		TwoDimensionalDataBuilder stacks = getStacks(triggerID);
		if (stacks == null)
		{
			return null;
		}
		
		TwoDimensionalDataBuilder counts  = (TwoDimensionalDataBuilder)((DataBuilder)stacks).getTopLevelData(callSite);
		return counts;
	}

	/**
	 * Returns null when there is no StackData or no series for this trigger and site. Data points
	 * that are not StackTraceDataPoints are skipped.
	 */
	public static CallSiteTreeData buildCallSiteTree(String triggerID, String callSite, Data rootData)
	{
		StackData stackData = getStackData(rootData);
		if (stackData == null)
		{
			return null;
		}
		TwoDimensionalDataBuilder counts = stackData.getCallSiteCounts(triggerID, callSite);
		
		if (counts != null)
		{
			CallSiteTreeData stackTree = new CallSiteTreeData(callSite);
			
			for( DataPointBuilder callStack : counts.getDataPoints())
			{
				if( callStack instanceof StackTraceDataPoint ){
					stackTree.addCallStack(((StackTraceDataPoint)callStack).getStack());
				}
			}
			return stackTree;
		}
		
		return null;
	}


	/**
	 * Returns whatever data point the trigger series holds at that timestamp, cast to
	 * StackTraceDataPoint, or null when the trigger is unknown.
	 */
	public static StackTraceDataPoint findStackTrace(String trigger, double timestamp, Data rootData) 
	{
		TwoDimensionalDataBuilder stacks = findStacks(trigger, rootData);
		if (stacks != null)
		{
			return (StackTraceDataPoint) stacks.getDataPoint(timestamp);
		}
		return null;
	}


	/**
	 * The table sits under the trigger's node; null is returned when the trigger has no node.
	 */
	public StackTableData getStackTable(String trigger)
	{
		DataBuilder triggerData = getTopLevelData(trigger);

		if (triggerData != null)
		{
			return (StackTableData) triggerData.getTopLevelData(StackLabels.CALL_SITE_COUNTS);
		}
		return null;
	}


	/**
	 * Any existing table is replaced by a new one. Null is returned, and nothing is created, when
	 * the trigger has no node.
	 */
	public StackTableData createStackTable(String trigger)
	{
		StackTableData stackTableData = null;

		DataBuilder triggerData = getTopLevelData(trigger);

		if (triggerData != null)
		{

			triggerData.removeData(StackLabels.CALL_SITE_COUNTS);

			stackTableData = new StackTableData(StackLabels.CALL_SITE_COUNTS);
			triggerData.addData(stackTableData);		
		}
		return stackTableData;
	}

	
}
