/*
 * Analyses COMPILATION trace points and relates compilations to a queried data point. It returns
 * fixed recommendations, and looks up compilations in plotData that intersect the point. Those on
 * the point's own thread are reported once, and those on other threads are reported once per
 * thread. plotData comes from the superclass and must be filled before any activity can be found.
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
 * Provides analysis when COMPILATION trace points are added to the event stream
 *
 */
public class CompilationView extends TracePointBasedView {

	/**
	 * Three shared recommendations; callers receive copies from getRecommendations.
	 */
	static final String[] recommendations = {
		Messages.getString("Compilation.recommendation1"), //$NON-NLS-1$
		Messages.getString("Compilation.recommendation2"), //$NON-NLS-1$
		Messages.getString("Compilation.recommendation3") //$NON-NLS-1$
	};
	
	/**
	 * Argument 0 is a thread id and argument 1 the list of matching compilation comments, in the
	 * form "[x, y]".
	 */
	private static final String outlierReason1 = Messages.getString("CompilationView.outlier.reason1"); //$NON-NLS-1$
	private static final String outlierReason2 = Messages.getString("CompilationView.outlier.reason2"); //$NON-NLS-1$

	public CompilationView(Properties properties) throws BadViewException {
		// The trace point name matches SystemViewIds.COMPILATION.
		super("COMPILATION", properties, true); //$NON-NLS-1$
	}

	public String[] getRecommendations(EnvironmentData data) {
		String[] recs = new String[recommendations.length];
		// The copy keeps callers from altering the static array.
		System.arraycopy(recommendations, 0, recs, 0, recommendations.length);
		return recs;
	}

	/**
	 * Find any thread activity that occurred during the compilation
	 */
	public void getThreadActivityDuring(ThreadActivityData activityData) {
		
		// No plotted compilations yet, so the call returns without touching activityData.
		if (plotData == null) {
			return;
		}
		
		// Compare the data point to the compilations and include any thread activity that matches
		DataPointBuilder[] intersection = plotData.getIntersectingPoints(activityData.getDataPoint());
		// A null intersection reports nothing; a zero-length one falls through but also reports
		// nothing.
		if (intersection == null) {
			return;
		}

		List<String> currentThreadActivity = new ArrayList<String>();
		// Groups comments per foreign thread; ThreadData equality decides which points share a
		// list.
		HashMap<ThreadData, List<String>> otherThreadActivity = new HashMap<ThreadData, List<String>>();
		
		// Build up a list of activity
		for (int i = 0; i < intersection.length; i++) {
			ThreadData otherThread = ((PlotDataPointImpl) intersection[i]).getThreadData();
			if (activityData.matches(otherThread)) {
				// Appends at the end, so comments follow intersection order.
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
		
		// The queried point must be a PlotDataPointImpl for this cast to succeed.
		String currentThreadId = ((PlotDataPointImpl)activityData.getDataPoint()).getThreadData().getId();
		
		if (currentThreadActivity.size() > 0) {
			// A single message covers every matching compilation on the queried thread.
			activityData.currentThreadActive(MessageFormat.format(outlierReason1, currentThreadId, currentThreadActivity.toString()));
		} 
		
		if (otherThreadActivity.size() > 0) {
			for (Map.Entry<ThreadData, List<String>> e :  otherThreadActivity.entrySet()) {
				ThreadData threadData = e.getKey();
				List<String> list = e.getValue();
				// Each other thread gets its own message, in unspecified map order.
				activityData.otherThreadActive(threadData.getId(), MessageFormat.format(outlierReason2, threadData.getId(), list.toString()));
			}
		}
	}	
}
