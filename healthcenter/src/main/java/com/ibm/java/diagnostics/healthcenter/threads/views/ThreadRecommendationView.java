/*
 * Shows thread recommendations as bulleted paragraphs. For each data set, updateDataList builds a
 * fresh list from the top-level data labelled JVMLabels.THREADS.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.ArrayList;
import java.util.List;

public class ThreadRecommendationView extends StyledTextView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.threads.views.ThreadRecommendationView"; //$NON-NLS-1$
	
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}

	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data threadData = dataSet.getTopLevelData(JVMLabels.THREADS);
		// Without that top-level data the list stays empty. Otherwise its recommendation child is
		// added exactly as getData returns it.
		if (threadData != null) {
			Data threadRecommendation = threadData.getData(ThreadLabels.RECOMMENDATION_LABEL);
			dataToDisplay.add(threadRecommendation);
		}
		return dataToDisplay;
	}
}
