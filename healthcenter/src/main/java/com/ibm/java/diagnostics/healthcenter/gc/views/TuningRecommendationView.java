/*
 * Shows the post-processor's tuning recommendation as bulleted paragraphs of styled text.
 * updateDataList takes the recommendation entry from the garbage-collection section of the data
 * set. When that section is missing, it returns an empty list.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorLabels;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class TuningRecommendationView extends StyledTextView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.TuningRecommendationView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer =  new BulletedParagraphDisplayer();
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();		
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if (gcData != null) {
			dataToDisplay.add(gcData.getData(SummarisingPostProcessorLabels.TUNING_RECOMMENDATION));
		}
		return dataToDisplay;		
	}
}
