/*
 * Runs after import to summarise the outlier-analysis subsystem that the trace parser builds. It
 * refreshes every registered view, picks the one with the lowest positive determinism score, and
 * files one recommendation graded by that score, creating the recommendation entry if needed. It
 * also clears the thread selection change flag. When the subsystem is absent or of another type,
 * it only asks the view registry to reset if needed.
 */
package com.ibm.java.diagnostics.healthcenter.rt.postprocessors;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadDataBuilderImpl;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Iterator;

/**
 * All PostProcessors are called, if found, after the main import has finished.
 * It allows export of data/creation of summaries etc. This class iterates over
 * the registered RTViews, aggregating their statuses into a summary subsystem.
 */
public class RTOutlierAnalysisPostProcessor extends PostProcessorBase implements PostProcessor {

	public void postprocess(DataBuilder data, OutputProperties properties) {

		DataBuilder outlierData = data.getTopLevelData(RTLabels.RTOA_DATA_LABEL);

		// With no usable subsystem there is nothing to summarise, but the registry still gets its
		// chance to reset.
		if ((outlierData == null) || !(outlierData instanceof SubsystemDataBuilder)) {
			RTViewRegistry.getInstance().resetIfNeeded();
			return;
		}

		SubsystemDataBuilder summaryData = (SubsystemDataBuilder) outlierData;

		// Starts above every score the bands below accept, so it stays 101 only when no view
		// reports a score strictly between 0 and 101.
		double leastScore = 101;

		RTView leastScorer = null;
		RTViewRegistry registry = RTViewRegistry.getInstance();
		Iterator<RTView> views = registry.getViewList().iterator();
		while (views.hasNext()) {
			RTView view = views.next();
			view.refreshData();
			double score = view.getDeterminismScore();

			// Non-positive scores are ignored; for example, scores of 95, 0 and 78 leave
			// leastScore at 78, with that view as leastScorer.
			if (score > 0.0 && score < leastScore) {
				leastScorer = view;
				leastScore = score;
			}
		}
		/*
		 * Reset the thread selection change flag
		 */
		ThreadDataBuilderImpl threadBuilder = (ThreadDataBuilderImpl) outlierData.getData(RTLabels.RTOA_THREADS);
		if (threadBuilder != null) { 
			threadBuilder.setThreadSelectionChangeFlag(false);
		}

		/*
		 * The Score should reflect all of the views...
		 */

		StructuredStringDataBuilder recRT = (StructuredStringDataBuilder) summaryData.getData(RTLabels.RTOA_RECOMMENDATION_LABEL);
		// Created here when the parser's entry is absent, so the summary always has a target.
		if (recRT == null) {
			recRT = DataFactory.getFactory().createStructuredStringData(RTLabels.RTOA_RECOMMENDATION_LABEL);
			summaryData.addData(recRT);
		}

		// get rid of the old message, as we've included all of the info...
		summaryData.clearValue();

		String briefSummary = null;

		// For example, a score of 87.456 is shown as 87.46 in the chosen band's message.
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);

		// Bands: above 90 is very good, above 80 is good, above 70 is a warning and above 0 is a
		// problem. A leastScore of 101 falls through to the no-data note, which is also the only
		// case where leastScorer is null.
		if (leastScore < 101 && leastScore > 90) {
			briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_VERY_GOOD, leastScorer.getDisplayName(), format.format(leastScore));
			recRT.addGoodThing(briefSummary);

		} else if (leastScore <= 90 && leastScore > 80) {
			briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_GOOD, leastScorer.getDisplayName(), format.format(leastScore));
			recRT.addGoodThing(briefSummary);

		} else if (leastScore <= 80 && leastScore > 70) {
			briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_BAD, leastScorer.getDisplayName(), format.format(leastScore));
			recRT.addWarning(briefSummary);

		} else if (leastScore <= 70 && leastScore > 0) {
			briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_VERY_BAD, leastScorer.getDisplayName(), format.format(leastScore));
			recRT.addProblem(briefSummary);

		} else {
			recRT.addInformation(RTLabels.LABEL_NO_DATA);

		}

		setHighLevelMessage(summaryData, recRT);

	}
}
