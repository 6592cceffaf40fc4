/*
 * Renders the method trace recommendation as bulleted paragraphs in a styled text view. Each
 * update looks up the method trace top-level data and returns its recommendation child as the only
 * entry. If there is no method trace data, the list is empty.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;

import java.util.ArrayList;
import java.util.List;

public class MethodTraceRecommendationView extends StyledTextView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceRecommendationView";
	
	private static final String RECOMMENDATION_LABEL = MethodTraceLabels.RECOMMENDATION_LABEL;
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data methodTraceData = dataSet.getTopLevelData(MethodTraceLabels.DATA_LABEL);
		if (methodTraceData != null) {
			Data methodTraceRecommendation = methodTraceData.getData(RECOMMENDATION_LABEL);
			// This adds whatever getData returns, so the list has exactly one entry whenever
			// method trace data exists.
			dataToDisplay.add(methodTraceRecommendation);
		}
		return dataToDisplay;
	}
}
