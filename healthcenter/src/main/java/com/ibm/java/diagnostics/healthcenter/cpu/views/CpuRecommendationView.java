/*
 * Shows CPU recommendation text as bulleted paragraphs. updateDataList takes the recommendation
 * entry from under the CPU top-level data, and the BulletedParagraphDisplayer built in
 * instantiateDisplayer renders it.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class CpuRecommendationView extends StyledTextView{

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.cpu.views.CpuRecommendationView"; //$NON-NLS-1$

	/**
	 * Local alias for the shared key that finds the recommendation entry under the CPU data.
	 */
	private static final String RECOMMENDATION_LABEL = CpuLabels.RECOMMENDATION_LABEL;
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		
		Data cpuData = dataSet.getTopLevelData(JVMLabels.CPU);
		if(cpuData!=null) {
			Data cpuRecommendation = cpuData.getData(RECOMMENDATION_LABEL);
			// The entry is added without a null check, unlike the process series in the percentage
			// view.
			dataToDisplay.add(cpuRecommendation);
		}
			
		// Holds at most one entry, and none when the data set has no CPU top-level data.
		return dataToDisplay;
	}
	
}
