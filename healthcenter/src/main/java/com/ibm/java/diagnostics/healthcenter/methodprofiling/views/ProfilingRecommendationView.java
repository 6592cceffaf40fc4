package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * View for displaying method profiling recommendations
 * 
 */
public class ProfilingRecommendationView extends StyledTextView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ProfilingRecommendationView";

	/**
	 * Initialise the profiling recommendation display
	 * @return instance of DataDisplayer
	 */
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}

	/**
	 * Update the list of data that requires displaying from the current datasets
	 * @param dataSet the set of Data objects
	 * @return the list of data to display
	 */
	protected List<Data> updateDataList(Data dataSet) {

		List<Data> dataToDisplay = new ArrayList<Data> ();

		// This adds a null element when PROFILE_INTERPRETATION is absent, unlike the case where
		// the top-level data is missing, which adds nothing.
		Data gcData = dataSet.getTopLevelData(ProfilingLabels.DATA_LABEL);
		
		if (gcData != null) {
			dataToDisplay.add(gcData.getData(ProfilingLabels.PROFILE_INTERPRETATION));
		}

        return dataToDisplay;
	}

}
