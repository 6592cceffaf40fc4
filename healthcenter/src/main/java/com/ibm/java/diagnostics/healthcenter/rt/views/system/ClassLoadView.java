/*
 * Analyses CREATE_RAM_CLASS trace points by supplying fixed recommendation text and, for a queried
 * data point, finding the overlapping class loads held in the inherited plotData. The overlaps are
 * split by thread: those on the queried thread are joined into one message, and those on other
 * threads are grouped per thread with one message each. All results go back through the
 * ThreadActivityData passed in. Nothing is reported until the superclass has filled plotData.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views.system;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.rt.views.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.BadViewException;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.TracePointBasedView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Provides analysis when CREATE_RAM_CLASS trace points are added to the event stream
 *
 */
public class ClassLoadView extends TracePointBasedView {
	
	/**
	 * Shared static array; getRecommendations hands out a copy so callers cannot change it.
	 */
	static final String[] recommendations = {
		Messages.getString("ClassLoad.recommendation1"), //$NON-NLS-1$
		Messages.getString("ClassLoad.recommendation2") //$NON-NLS-1$
	};
	
	/**
	 * MessageFormat pattern given the queried thread id as argument 0 and the bracketed list of
	 * load comments as argument 1; outlierReason2 takes another thread's id and its list the same
	 * way.
	 */
	private static String outlierReason1 = Messages.getString("ClassLoadView.outlier.reason1"); //$NON-NLS-1$
	private static String outlierReason2 = Messages.getString("ClassLoadView.outlier.reason2"); //$NON-NLS-1$

	public ClassLoadView(Properties properties) throws BadViewException {
		// The trace point name passed up matches SystemViewIds.CLASS_LOAD.
		super("CREATE_RAM_CLASS", properties, true); //$NON-NLS-1$
	}

	public String[] getRecommendations(EnvironmentData data) {
		String[] recs = new String[recommendations.length];
		// Fresh copy per call, so edits to the returned array never reach the shared static one.
		System.arraycopy(recommendations, 0, recs, 0, recommendations.length);
		return recs;
	}
	
	/**
	 * Find any thread activity that occurred during class loading, split into
	 * activity on the current thread and activity on other threads.
	 */
	public void getThreadActivityDuring(ThreadActivityData activityData) {
		
		// Before any class loads are plotted there is nothing to compare, so no activity is
		// reported.
		if (plotData == null) {
			return;
		}
		
		// Compare the data point to the class loads and include any thread activity that matches
		DataPointBuilder[] intersection = plotData.getIntersectingPoints(activityData.getDataPoint());
		// A null intersection ends the call with no report; an empty array also reports nothing,
		// because both collections stay empty.
		if (intersection == null) {
			return;
		}
		
		List<String> currentThreadActivity = new ArrayList<String>();
		// Keyed by ThreadData, so points are grouped under one thread only when their keys are
		// equal by equals/hashCode.
		HashMap<ThreadData, List<String>> otherThreadActivity = new HashMap<ThreadData, List<String>>();
		
		// Build up a list of activity
		for (int i = 0; i < intersection.length; i++) {
			ThreadData otherThread = ((PlotDataPointImpl) intersection[i]).getThreadData();
			if (activityData.matches(otherThread)) {
				// Inserting at size() appends, keeping the order of the intersection array.
				currentThreadActivity.add(currentThreadActivity.size(), intersection[i].getComment());
			} else {
				List<String> list = otherThreadActivity.get(otherThread);
				if (list == null) {
					list = new ArrayList<String>();
					otherThreadActivity.put(otherThread, list);
				}
				list.add(intersection[i].getComment());
			}
		}
		
		// Assumes the queried data point is a PlotDataPointImpl; any other type fails the cast
		// here.
		String currentThreadId = ((PlotDataPointImpl)activityData.getDataPoint()).getThreadData().getId();
		
		if (currentThreadActivity.size() > 0) {
			// Called at most once, e.g. comments "a" and "b" become the argument "[a, b]".
			activityData.currentThreadActive(MessageFormat.format(outlierReason1, currentThreadId, currentThreadActivity.toString()));
		} 
		
		if (otherThreadActivity.size() > 0) {
			for (Map.Entry<ThreadData, List<String>> e :  otherThreadActivity.entrySet()) {
				ThreadData threadData = e.getKey();
				List<String> list = e.getValue();
				// One call per other thread; the order follows HashMap iteration and is not fixed.
				activityData.otherThreadActive(threadData.getId(), MessageFormat.format(outlierReason2, threadData.getId(), list.toString()));
			}
		}
	}
	
}
