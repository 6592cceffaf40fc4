/*
 * Counts the collections requested by System.gc() and grades them: above the error threshold a
 * problem, plus -Xdisableexplicitgc on the command line for IBM JVMs; above the warning threshold
 * a warning; otherwise nothing.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Counts the collections the application asked for with System.gc(): above
 * the error threshold it is a problem, above the warning threshold a warning.
 */
public class LookForExcessiveSystemGCs extends RecommendationBase implements Recommendation {

	/**
	 * Used as both key and value when the option is added to the command line.
	 */
	private static final String DISABLE_EXPLICIT_GC = "-Xdisableexplicitgc";

	public void recommend(AggregateData data) {
		int count = 0;
		TupleData reasons = data.getTupleData("VGCLabels.gc.reasons");
		// Prefers the reason of each collection, counting the points whose reason code equals the
		// system code; only when that tuple is missing or empty does it fall back to the number of
		// system-GC interval points.
		if (reasons != null && !reasons.isEmpty()) {
			for (DataPoint point : reasons.getDataPoints()) {
				if ((int) point.getRawY() == VGCGCReasons.SYS_INT) {
					count++;
				}
			}
		} else {
			TupleData intervals = data.getTupleData("VGCLabels.sys.intervals");
			if (intervals != null) {
				count = intervals.length();
			}
		}
		// With no system collections there is no message at all, whatever the thresholds.
		if (count == 0) {
			return;
		}
		String message = MessageFormat.format(RecommendationLabels.SYSTEM_GCS, Integer.valueOf(count));
		// The error threshold is checked first, so a count above both thresholds gets only the
		// problem, not a warning as well.
		if (count > helper.getSystemGCErrorThreshold()) {
			addProblem(data, message);
			if (isIBM(data)) {
				addToCommandLine(data, DISABLE_EXPLICIT_GC, DISABLE_EXPLICIT_GC);
			}
		} else if (count > helper.getSystemGCWarningThreshold()) {
			addWarning(data, message);
		}
	}
}
