package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * With gencon, objects that are tenured after fewer collections than the
 * tenuring threshold mean the nursery is too small: suggests doubling it.
 */
public class CalculateOpinionOnTenuring extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData age = data.getTupleData("VGCLabels.tenure.age");
		if (!isGenerational(data) || age == null || age.isEmpty()) {
			return;
		}
		double meanAge = age.getRawMeanY();
		// A mean equal to the threshold also gives the warning.
		if (meanAge <= helper.getExcessiveTenuringThreshold()) {
			addWarning(data, MessageFormat.format(RecommendationLabels.EXCESSIVE_TENURING,
					Double.valueOf(Math.round(meanAge * 10) / 10.0)));
			TupleData nursery = data.getTupleData("VGCLabels.nursery.size");
			if (nursery != null && !nursery.isEmpty()) {
				// Suggests twice the largest nursery size, rounded to whole megabytes: a 63.7 MB
				// maximum gives 127m. Without nursery data, only the warning is given.
				addToCommandLine(data, NURSERY_SIZE, NURSERY_SIZE + Math.round(2 * getMaxAsMB(nursery)) + "m");
			}
		}
	}
}
