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
 * Provides analysis of system (user-driven) garbage collections (sync gc id 4) found in the event stream. 
 *
 */
public class SystemGCView extends TracePointBasedView {
	
	/**
	 * This holds a single shared recommendation; callers receive copies.
	 */
	private static final String[] recommendations = {
		Messages.getString("UserDrivenGC.recommendation") //$NON-NLS-1$
	};
	
	private static final String outlierReason = Messages.getString("SystemGCView.outlier.reason"); //$NON-NLS-1$
	private static final String outlierReasonMultiple = Messages.getString("SystemGCView.outlier.reason.multiple"); //$NON-NLS-1$
	/* Trace point ids for the start of a sync gc */
	private static final int V2_SYNC_GC_ENTRY = 279;
	private static final int V3_SYNC_GC_ENTRY = 285;

	public SystemGCView(Properties properties) throws BadViewException {
		super("SYSTEM_GC", properties, true); //$NON-NLS-1$
	}
	
	public String[] getRecommendations(EnvironmentData data) {
		String[] recs = new String[recommendations.length];
		System.arraycopy(recommendations, 0, recs, 0, recommendations.length);
		return recs;
	}	

	/**
	 * The controller decides which trace point id marks sync gc entry for the trace version in
	 * use.
	 */
	private static final RTViewController controller =  RTViewController.getInstance();
	@Override
	protected void handleMethodEntry(TracePoint tp, ViewEvent event, TraceMetaData meta) {

		// only handle the start of a sync gc
		int id = tp.getID();
		// Only the sync gc entry id for the current trace version passes this check.
		if (controller.isWRTV3())  {
			if (id != V3_SYNC_GC_ENTRY)
				return;
		}
		else {
			if (id != V2_SYNC_GC_ENTRY)
				return;
		}

		// Make sure the parameters we need exist
		Object[] parms = tp.getParameters();
		if (parms == null) {
			return;
		}

		// Check if this is the start of sync gc id 4 (system gc)
		if ( ((Long)parms[0]).longValue() != 4 ) 
			return;
		
		double start = TraceAxisUtil.getTimestampMS(tp, meta);
		Object key = event.getKey(tp);
		Object value = event.getInfo(tp);
		// Entries are stacked per event key, so repeated starts on one key pair up last in, first
		// out.
		Stack<TracePointBasedView.DataEntry> stack = entries.get(key);
		if (stack == null) {
			stack = new Stack<TracePointBasedView.DataEntry>();
			entries.put(key, stack);
		}
		stack.push(new DataEntry(start, value));
	}

	
	/**
	 * Returns the unformatted reason for the first point that starts at or after startTime and
	 * whose x plus y is at most totalTime, or null if no point qualifies. threadId is not used.
	 */
	public String getThreadActivityDuring(String threadId, double startTime,
			double totalTime) {
		if (plotData == null) {
			return null;
		}

		DataPointBuilder[] children = plotData.getDataPoints();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getX() >= startTime
					&& children[i].getX() + children[i].getY() <= totalTime) {
				return outlierReason;
			}

		}
		return null;
	}

	@Override
	public void getThreadActivityDuring(ThreadActivityData activityData) {

		if (plotData == null) {
			return;
		}

		// Compare the data point to the start of the gc and include any thread
		// activity that matches
		DataPointBuilder[] intersection = plotData.getIntersectingPoints(activityData.getDataPoint());
		if (intersection == null) {
			return;
		}
		
		String message = null;
		// One overlap uses the singular message; more than one adds the count to the plural
		// message.
		if (intersection.length == 1) {
			message = MessageFormat.format(outlierReason, activityData.getThreadId());
		} else {
			message = MessageFormat.format(outlierReasonMultiple, activityData.getThreadId(), intersection.length);
		}
		
		activityData.currentThreadBlocked(message);
	}
}
