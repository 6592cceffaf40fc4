/*
 * Shows the memory recommendation as bulleted paragraphs. updateDataList takes the memory section
 * of the incoming data set and passes its recommendation entry to the bulleted paragraph displayer
 * that instantiateDisplayer builds.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;

import java.util.ArrayList;
import java.util.List;

public class MemoryRecommendationView extends StyledTextView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.memory.views.MemoryRecommendationView"; //$NON-NLS-1$

	private static final String RECOMMENDATION_LABEL = MemoryLabels.RECOMMENDATION_LABEL;
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data memoryData = dataSet.getTopLevelData(JVMLabels.MEMORY);
		// Without a memory section the list stays empty, so nothing is shown. Otherwise whatever
		// getData returns for the recommendation label is added without a check.
		if (memoryData != null){
			Data memoryRecommendation = memoryData.getData(RECOMMENDATION_LABEL);
			dataToDisplay.add(memoryRecommendation);
		}
		return dataToDisplay;
	}
}
