/*
 * Shows the event recommendations as bulleted text. The inherited styled text view gets its
 * displayer from instantiateDisplayer and its content from updateDataList, which picks the
 * recommendations child out of the top-level events data.
 */
package com.ibm.java.diagnostics.healthcenter.events.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class EventsRecommendationView extends StyledTextView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.events.views.EventsRecommendationView"; //$NON-NLS-1$ 
	private static final String RECOMMENDATION_LABEL = "Recommendations";
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		BulletedParagraphDisplayer displayer = new BulletedParagraphDisplayer();
		
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		// Only the events section of the data set matters here; if it is absent, the returned list
		// is empty.
		Data eventData = dataSet.getTopLevelData(JVMLabels.EVENTS);
		if(eventData != null){
			Data eventsRecommendation = eventData.getData(RECOMMENDATION_LABEL);
			dataToDisplay.add(eventsRecommendation);
		}
		return dataToDisplay;
	}
}
