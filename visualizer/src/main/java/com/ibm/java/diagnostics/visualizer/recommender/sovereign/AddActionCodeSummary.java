/*
 * Tallies each action code in the action series, then goes through the codes in ascending order,
 * adding each code's name to the action counts with its count and to the action summary with its
 * message text.
 */
package com.ibm.java.diagnostics.visualizer.recommender.sovereign;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCActions;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.Messages;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts how often the sovereign collector took each action, and adds what
 * each action taken means to the action summary.
 */
public class AddActionCodeSummary extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData actions = data.getTupleData("VGCLabels.action");
		if (actions == null || actions.isEmpty()) {
			return;
		}
		// A TreeMap keeps the codes sorted, so both summaries list them in numeric order, whatever
		// order they occurred in.
		Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
		for (DataPoint point : actions.getDataPoints()) {
			// The cast drops any fraction, so a value of 4.0 gives code 4; each point counts as
			// one occurrence.
			Integer action = Integer.valueOf((int) point.getRawY());
			Integer count = counts.get(action);
			counts.put(action, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
		}
		for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
			String name = VGCActions.intToName(entry.getKey().intValue());
			addToActionCounts(data, name, entry.getValue().intValue());
			// The message key is "action." followed by the code, for example action.6 for code 6.
			addToActionSummary(data, name, Messages.getString("action." + entry.getKey()));
		}
	}
}
