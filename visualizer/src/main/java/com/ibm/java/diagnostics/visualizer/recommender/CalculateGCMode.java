/*
 * Determines the GC policy of the run and stores it in the summary under the GC mode label. An
 * explicit gcPolicy attribute wins, with any XGCPOLICY prefix stripped. Otherwise Sun data counts
 * as G1 when G1 copy timings exist, and IBM data other than a javacore is classified by which
 * tuples are present, checked in a fixed order. Javacores and unrecognised data record nothing.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Works out the GC policy of the run and records it in the summary, where
 * the later recommendations read it.
 */
public class CalculateGCMode extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		String mode = null;
		StructuredData attributes = data.getStructuredData("VGCLabels.gc.attributes");
		if (attributes != null && attributes.getContents().get("gcPolicy") != null) {
			mode = attributes.getContents().get("gcPolicy").toString().trim();
			// Stripping the option prefix makes the full option form and the bare policy name
			// store the same mode.
			if (mode.startsWith(XGCPOLICY)) {
				mode = mode.substring(XGCPOLICY.length());
			}
		} else if (isSun(data)) {
			if (has(data, "VGCLabels.g1.objectcopy_avg")) {
				mode = G1MODE;
			}
		} else if (isIBM(data) && !isJavacore(data)) {
			String version = data.getUnstructuredData("VGCLabels.version").getValue();
			if (version.indexOf("Metronome") >= 0) {
				mode = METRONOME;
			} else if (has(data, "VGCLabels.gmp.collections") || has(data, "VGCLabels.copy.forward.time")) {
				mode = BALANCED;
			} else if (has(data, "VGCLabels.nursery.size") || has(data, "VGCLabels.amount.flipped")) {
				mode = GENCON;
			} else if (has(data, "VGCLabels.concurrent.kickoff") || has(data, "VGCLabels.trace.target")) {
				mode = OPTAVGPAUSE;
			} else {
				// Falls back to optthruput when none of the markers are present.
				mode = OPTTHRUPUT;
			}
		}
		if (mode != null) {
			addToSummary(data, RecommendationLabels.GC_MODE, mode);
		}
	}

	/**
	 * A tuple counts only when it exists and has at least one point.
	 */
	private boolean has(AggregateData data, String id) {
		TupleData tuple = data.getTupleData(id);
		return tuple != null && !tuple.isEmpty();
	}
}
