/*
 * Text view that shows the I/O recommendation as bulleted paragraphs. updateDataList takes the
 * recommendation entry from the top-level I/O data, and instantiateDisplayer supplies the
 * bulleted-paragraph displayer that renders it.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;

import java.util.ArrayList;
import java.util.List;

public class IORecommendationView extends StyledTextView  {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.io.views.IORecommendationView";

	/**
	 * Label of the recommendation entry looked up inside the I/O data.
	 */
	private static final String RECOMMENDATION_LABEL = IOLabels.RECOMMENDATION_LABEL;
	

	@Override
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}
	
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data memoryData = dataSet.getTopLevelData(JVMLabels.IO);
		// Despite the variable names, this is the I/O data; when it is absent the list stays empty
		// and no recommendation text is shown.
		if (memoryData != null) {
			Data memoryRecommendation = memoryData.getData(RECOMMENDATION_LABEL);
			dataToDisplay.add(memoryRecommendation);
		}
		return dataToDisplay;
	}
}
