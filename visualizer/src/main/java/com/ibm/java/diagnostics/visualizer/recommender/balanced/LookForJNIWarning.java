package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * With balanced, large primitive arrays are split into arraylets; JNI
 * critical access to such an array copies it. Warns when the run had any.
 */
public class LookForJNIWarning extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData arraylets = data.getTupleData("VGCLabels.primitive.arraylet.objects");
		// Arraylets only matter for the balanced policy, so other modes are skipped.
		if (!BALANCED.equals(getGCMode(data)) || arraylets == null || arraylets.isEmpty()) {
			return;
		}
		// This is the peak value, rounded. A peak of zero means no primitive arraylets, so nothing
		// is warned.
		long largest = Math.round(arraylets.getRawMaxY());
		if (largest > 0) {
			addWarning(data, MessageFormat.format(RecommendationLabels.JNI_ARRAYLETS, Long.valueOf(largest)));
		}
	}
}
