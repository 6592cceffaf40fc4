/*
 * Shows recommendations drawn from the environment data as bulleted paragraphs in a styled text
 * view. updateDataList takes the child stored under the analysing postprocessor's recommendation
 * label inside the environment top-level data. Unlike the table views, no copy action is defined
 * here.
 */
package com.ibm.java.diagnostics.healthcenter.environment.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis.AnalysingEnvironmentPostprocessor;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * View showing recommendations for VM improvement based on env. info.
 * 
 **/
public class RecommendationView extends StyledTextView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.environment.views.RecommendationView"; //$NON-NLS-1$

	protected DataDisplayer instantiateDisplayer() {
		BulletedParagraphDisplayer p = new BulletedParagraphDisplayer();
		return p;
	}

	protected List<Data> updateDataList(Data dataSet) {
        List<Data> dr = new ArrayList<Data>();
    	// When no environment data is present, the list stays empty and no recommendations are
    	// shown.
    	Data gcData = dataSet.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
    	if (gcData != null) {
    		dr.add(gcData.getData(AnalysingEnvironmentPostprocessor.RECOMMENDATION_LABEL));
    	}
    	return dr;
	}
}
