package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * View for showing recommendations on the network system behaviour
 */
public class NetworkRecommendationView extends StyledTextView {
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.network.views.NetworkRecommendationView"; //$NON-NLS-1$
	
	/** A string used to search for network recommendation data in a Data object */
	private static final String RECOMMENDATION_LABEL = NetworkLabels.RECOMMENDATION_LABEL; 
	
	/**
	 * Recommendations are shown as bulleted paragraphs.
	 */
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}
	
	/**
	 * Returns the recommendation data to show. The list is empty when there is no network data,
	 * and it can hold a null entry when the network data has no recommendation.
	 */
	protected List<Data> updateDataList(Data dataSet){
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data networkData = dataSet.getTopLevelData(JVMLabels.NETWORK);
		
		// Stop if there is no network data
		if (networkData != null){
			// The recommendation sits under the network data at RECOMMENDATION_LABEL.
			Data networkRecommendation = networkData.getData(RECOMMENDATION_LABEL);
			dataToDisplay.add(networkRecommendation);
		}
		return dataToDisplay;
	}

}
