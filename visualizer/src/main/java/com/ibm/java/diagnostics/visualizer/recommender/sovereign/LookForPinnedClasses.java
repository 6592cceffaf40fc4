/*
 * Warns when the pinned classes series has a positive peak, and adds a -Xk option to the command
 * line sized to that peak plus a tenth of it.
 */
package com.ibm.java.diagnostics.visualizer.recommender.sovereign;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Pinned classes fragment a sovereign heap: suggests a kCluster (-Xk) with
 * room for the most classes seen plus a tenth.
 */
public class LookForPinnedClasses extends RecommendationBase implements Recommendation {

	private static final String KCLUSTER = "-Xk";

	public void recommend(AggregateData data) {
		TupleData pinned = data.getTupleData("VGCLabels.pinned.classes");
		// A missing or empty series, or a peak of zero or less, means nothing to report.
		if (pinned == null || pinned.isEmpty() || pinned.getRawMaxY() <= 0) {
			return;
		}
		long most = Math.round(pinned.getRawMaxY());
		addWarning(data, MessageFormat.format(RecommendationLabels.PINNED_CLASSES, Long.valueOf(most)));
		// Integer division: a peak of 40 gives -Xk44, and a peak of 9 gives -Xk9 because 9 / 10 is
		// 0.
		addToCommandLine(data, KCLUSTER, KCLUSTER + (most + most / 10));
	}
}
