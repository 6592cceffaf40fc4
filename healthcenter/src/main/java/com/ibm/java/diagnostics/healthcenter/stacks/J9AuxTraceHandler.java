/*
 * Rebuilds Java stack traces from a stream of trace points. A ThreadState per thread holds the
 * latest non-aux trace point and the stack data point being filled. Each j9trc_aux point with id 1
 * adds one frame to that data point, which takes its timestamp from the preceding trace point. The
 * next non-aux point on the same thread hands the finished data point to StackData.
 * handleTraceStart must run first, because it creates the axes and the stackData that the other
 * handlers use. Missing data and dg purge points throw away a thread's state, so any partial stack
 * on that thread is dropped rather than stored.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class J9AuxTraceHandler implements TracePointHandler
{
	private static final Logger TRACE = LogFactory.getTrace(J9AuxTraceHandler.class);
	private static final String COMPILED_CODE = " (Compiled Code)"; //$NON-NLS-1$
	final static int JSTACKTRACE = 0;
	final static int JSTACKTRACE_ENTRY = 1;
	final static String DG_COMPONENT = "dg"; //$NON-NLS-1$
	final static int UT_TRC_PURGE_ID = 262;
	// remember current tracepoint for each thread
	private final Map<TracedThread, ThreadState> threadStateMap;
	private AxisPair axisPair = null;
	private XDataAxis xAxis = null;
	private StackData stackData;
	private static final DataFactory factory = DataFactory.getFactory();

	public J9AuxTraceHandler()
	{
		threadStateMap = new HashMap<TracedThread, ThreadState>();
	}



	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp, int bytesMissing, DataBuilder data, OutputProperties props)
	{
		// A null thread means the loss cannot be tied to one thread, so the state of every thread
		// is dropped; stacks in progress are discarded, not flushed.
		if( thread == null ){
			// lost all? Assume no trace points in progress 
			threadStateMap.clear();
		}else if( threadStateMap.containsKey(thread)){
			threadStateMap.remove(thread);
		}
	}

	@Override
	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) 
	{
		// createStackData reuses a StackData already in data, so a restarted trace adds to the
		// same store.
		xAxis = AxisUtil.prepareXAxis(props);
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(props);
		axisPair = factory.createAxisPair(xAxis, yAxis);
		stackData = StackData.createStackData(data, axisPair);
	}
	
	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tracePoint, DataBuilder data, OutputProperties props)
	{
		if (tracePoint == null)
		{
			return;
		}

		String component = tracePoint.getComponent();
		if (component == null)
		{
			return;
		}

		if (component.equals("j9trc_aux")) //$NON-NLS-1$
		{
			handleAuxTracePoint(tracePoint, data, meta);
		}
		else if (component.equals(DG_COMPONENT))
		{
			handleDgTracePoint(tracePoint);
		}
		else
		{
			handleNonAuxTracePoint(tracePoint);
		}
	}




	private void handleDgTracePoint(TracePoint tracePoint) 
	{
		int id = tracePoint.getID();
		// Only this dg trace point id ends a thread's state; other dg points are ignored and do
		// not flush a stack.
		if( id == UT_TRC_PURGE_ID ){
			threadStateMap.remove( tracePoint.getThread() );
		}
		
	}

	private ThreadState getThreadState( TracedThread thread )
	{
		ThreadState state = threadStateMap.get(thread);
		if (state == null)
		{
			state = new ThreadState();
			threadStateMap.put(thread, state);
		}
		return state;
	}
	
	
	/**
	 * A non-aux point closes the stack in progress. For example, with T1, aux entry 0, aux entry
	 * 1, then T2 on one thread, T2 flushes a two-frame stack timed at T1, and T2 becomes the time
	 * source for the next stack.
	 */
	private void handleNonAuxTracePoint(TracePoint tracePoint)
	{
		ThreadState state = getThreadState( tracePoint.getThread() );
		StackTraceDataPoint stackDataPoint = state.getCurrentStackDataPoint();
		if( stackDataPoint != null ){
			stackData.addStackDataPoint(stackDataPoint);
		}
		state.setCurrentStackDataPoint( null );
		state.setCurrentTracepoint( tracePoint );
	}

	private void handleAuxTracePoint(TracePoint tracePoint, DataBuilder data, TraceMetaData meta) 
	{
		int id = tracePoint.getID();
		TracedThread thread = tracePoint.getThread();
		ThreadState state = getThreadState( thread );
		// JStackTrace Entry
		if (id == 1)
		{
			handleJStackTraceEntry(state, tracePoint, data, meta);
		}
	}



	public void handleJStackTraceEntry(ThreadState state, TracePoint tracePoint, DataBuilder data, TraceMetaData meta)
	{

		// Exactly two parameters are expected: parms[0] is read as a Long frame index and parms[1]
		// as a String call site.
		Object[] parms = getTracepointParameters(tracePoint, 2);
		if (parms == null)
		{
			return;
		}

		// Use the previous tracepoint on this thread since it has the "correct" timestamp
		TracePoint tp = state.getCurrentTracepoint();
		if (tp == null)
		{
			// No previous tracepoint to attach the entry to, so ignore it
			return;
		}

		// get or create the stack data point for the thread
		StackTraceDataPoint stackDataPoint = state.getCurrentStackDataPoint();
		if( stackDataPoint == null ){
			// The first frame of a stack creates the data point from the previous trace point;
			// later frames reuse it until a non-aux point flushes it.
			stackDataPoint = new StackTraceDataPoint(axisPair, tp, meta);
			state.setCurrentStackDataPoint(stackDataPoint);
		}

		
		// add the stack entry into the datapoint

		int stackEntryNumber = ((Long) parms[0]).intValue();
		String stackSite = ((String) parms[1]);

		// Strip off "(Compiled Code)"
		if (stackSite.endsWith(COMPILED_CODE))
		{
			// For example, "Foo.bar(Foo.java:10) (Compiled Code)" becomes "Foo.bar(Foo.java:10)",
			// so compiled and interpreted frames map to one entry.
			stackSite = stackSite.substring(0, stackSite.lastIndexOf(COMPILED_CODE));
		}

		// stackData.addStackEntry returns a shared instance for equal call sites, so repeated
		// frames are not stored twice.
		stackDataPoint.addStackEntry(stackEntryNumber, stackData.addStackEntry(stackSite));
	}


	// get the tracepoint parameters for the tracepoint, and ensure there are the correct number expected
	// return null if not the correct number, logging a warning.
	private Object[] getTracepointParameters(TracePoint tracePoint, int numParmsExpected) 
	{
		// A null parameter array returns null without logging; a count mismatch logs the id,
		// component, actual count and expected count.
		Object[] parms = tracePoint.getParameters();
		
		if (parms == null )
		{
			return null;
		}

		int numParms = parms.length;
		if (numParms != numParmsExpected )
		{	
			TRACE.log(Level.WARNING, Messages.getString("J9AuxTracehandler.check.parameters"),  //$NON-NLS-1$
					new Object[] { tracePoint.getID(), tracePoint.getComponent(), numParms, numParmsExpected});
			return null;
		}
		return parms;
	}
}
