/*
 * Shows the locking subsystem's recommendation as bulleted paragraphs: updateDataList looks up the
 * locking data and, if present, passes its recommendation entry to the displayer created here.
 */
package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;

import java.util.ArrayList;
import java.util.List;

public class MonitorsRecommendationView extends StyledTextView{

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.locking.ui.views.MonitorsRecommendationView"; //$NON-NLS-1$

	private final static String DATA_LABEL = LockingLabels.LOCKING_SUBSYSTEM_DATA_LABEL;
	private static final String RECOMMENDATION_LABEL = LockingLabels.RECOMMENDATION_LABEL;
	
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data lockingData = dataSet.getTopLevelData(DATA_LABEL);
		// Without locking data the list stays empty, so the displayer is given nothing to show.
		if(null != lockingData){
			// Uses getData rather than getTopLevelData, unlike the lookup of the locking data
			// itself.
			Data lockingRecommendation = lockingData.getData(RECOMMENDATION_LABEL);
			dataToDisplay.add(lockingRecommendation);
		}
		return dataToDisplay;
	}
}
