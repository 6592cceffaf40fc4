package com.ibm.java.diagnostics.healthcenter.rt.views.system;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.rt.views.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.BadViewException;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.TracePointBasedView;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.Stack;

/**
 * Provides analysis of synchronous garbage collections (gc id 3) found in the event stream
 *
 */
public class SynchronousGCView extends TracePointBasedView {
	
	private static final String outlierReason = Messages.getString("SynchronousGCView.outlier.reason"); //$NON-NLS-1$
	private static final String outlierReasonMultiple = Messages.getString("SynchronousGCView.outlier.reason.multiple"); //$NON-NLS-1$

	private RTViewController controller =  RTViewController.getInstance();

	public SynchronousGCView(Properties properties) throws BadViewException {
		super("SYNC_GC", properties, true); //$NON-NLS-1$
	}
	
	/**
	 * This view offers no recommendations and returns null rather than an empty array.
	 */
	public String[] getRecommendations(EnvironmentData data) {
		return null;
	}

	/* Trace point ids for the start of a sync gc */
	private static final int V2_SYNC_GC_ENTRY = 279;
	private static final int V3_SYNC_GC_ENTRY = 285;
	
	/**
	 * Only the sync gc entry trace point for the running trace version is recorded; the id used
	 * differs between V3 and earlier.
	 */
	protected void handleMethodEntry(TracePoint tp, ViewEvent event, TraceMetaData meta) {

		int id = tp.getID();
		if (controller.isWRTV3())  {
			if (id != V3_SYNC_GC_ENTRY)
				return;
		}
		else {
			if (id != V2_SYNC_GC_ENTRY)
				return;
		}

		// Make sure the parameters we need exist
		Object[] parameters = tp.getParameters();
		if (parameters == null) {
			return;
		}
		// check whether gc id is 3, if so add to the list
		if ( ((Long)parameters[0]).longValue() != 3 ) {
			return;
		}
		
		double start = TraceAxisUtil.getTimestampMS(tp, meta);
		Object key = event.getKey(tp);
		Object value = event.getInfo(tp);
		
		// Entries are kept in a stack per event key, so nested or repeated entries on the same key
		// are matched last in, first out.
		Stack<TracePointBasedView.DataEntry> stack = entries.get(key);
		if (stack == null) {
			stack = new Stack<DataEntry>();
			entries.put(key, stack);
		}
		stack.push(new TracePointBasedView.DataEntry(start, value));
	}

	/**
	 * Find any thread activity that occurred during the synchronous garbage collection
	 */
	public void getThreadActivityDuring(ThreadActivityData activityData) {
				
		if (plotData == null) {
			return;
		}
		
		// Compare the data point to the start of the gc and include any thread activity that matches
		DataPointBuilder[] intersection = plotData.getIntersectingPoints(activityData.getDataPoint());
		if (intersection == null) {
			return;
		}
				
		String message = null;
		// One overlapping collection uses the singular message; more than one puts the count into
		// the plural message.
		if (intersection.length == 1) {
			message = MessageFormat.format(outlierReason, activityData.getThreadId());
		} else {
			message = MessageFormat.format(outlierReasonMultiple, activityData.getThreadId(), intersection.length);
		}
		
		// Any overlap is reported as the current thread being blocked by the collection.
		activityData.currentThreadBlocked(message);		

	}
}
