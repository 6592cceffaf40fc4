/*
 * Shows the classes advice as bulleted paragraphs. It gathers the general classes recommendation
 * and the class histogram recommendation from the same top-level classes data.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class ClassesRecommendationView extends StyledTextView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.classes.views.ClassesRecommendationView";
	private static final String DATA_LABEL = ClassesLabels.DATA_LABEL;
	private static final String RECOMMENDATION_LABEL = ClassesLabels.RECOMMENDATION_LABEL;
	/**
	 * The histogram recommendation's label comes from ClassHistogramLabels, yet it is looked up
	 * inside the ClassesLabels top-level data.
	 */
	private static final String HISTOGRAM_RECOMMENDATION_LABEL = ClassHistogramLabels.RECOMMENDATION_LABEL;
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		Data lockingData = dataSet.getTopLevelData(DATA_LABEL);
		List<Data> dataToDisplay = new ArrayList<Data>();
		// Without top-level classes data, neither recommendation is read and the list stays empty.
		if(lockingData!= null) {
			Data recommendation = lockingData.getData(RECOMMENDATION_LABEL);
			if(recommendation!= null) {
				// Each recommendation is added only if present, so the list holds zero, one or two
				// entries, general advice first.
				dataToDisplay.add(recommendation);
			}
			Data histRecommendation = lockingData.getData(HISTOGRAM_RECOMMENDATION_LABEL);
			if(histRecommendation != null){
				dataToDisplay.add(histRecommendation);
			}
		}
		return dataToDisplay;
	}
}
