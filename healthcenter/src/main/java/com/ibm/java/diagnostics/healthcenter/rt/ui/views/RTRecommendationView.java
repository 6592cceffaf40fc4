package com.ibm.java.diagnostics.healthcenter.rt.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.text.BulletedParagraphDisplayer;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.StyledTextView;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.ViewChangeListener;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows text typically consisting of bulleted paragraphs of advice associated with the currently selected
 * metric area
 * 
 */
public class RTRecommendationView extends StyledTextView implements ViewChangeListener {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTRecommendationView";
	
	/**
	 * Constructor
	 */
	public RTRecommendationView() {
		RTViewController.getInstance().addViewChangeListener(this);
	}

	/**
	 * Dispose of any resources the component has retained
	 */
	public void dispose() {
		// Deregisters before the superclass releases its resources so no view change is delivered
		// to a disposed view.
		RTViewController.getInstance().removeViewChangeListener(this);
		super.dispose();
	}

	/**
	 * Returns the displayer instance
	 * 
	 * @return
	 */
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new BulletedParagraphDisplayer();
		return displayer;
	}

	/**
	 * Extract information from the full RTOA data set
	 * 
	 * @param dataSet
	 * @return
	 */
	protected List<Data> updateDataList(Data dataSet) {

		List<Data> dataToDisplay = new ArrayList<Data>();

		EnvironmentData envData = null;
		
		Data ed = dataSet.getTopLevelData(JVMLabels.ENVIRONMENT);
		// Environment data is optional; a null envData is passed on to getSummary when it is
		// absent or of another type.
		if (null != ed && ed instanceof EnvironmentData) {
			envData = (EnvironmentData) ed;
		}
		
		// The cast assumes any data stored under this label is a DataBuilder; anything else throws
		// ClassCastException.
		DataBuilder outlierData = dataSet.getTopLevelData(RTLabels.RTOA_DATA_LABEL);

		if (outlierData != null) {

			// Get active view from registry
			RTView activeView = RTViewRegistry.getInstance().getActiveView();
			if (activeView != null) {
				// The active view is used as it is, so for a composite view the summary comes from
				// the composite, not its primary view.
				StructuredStringData summary = activeView.getSummary(envData, true);
				if (summary != null) {
					dataToDisplay.add(summary);
				}
			}
		}

		return dataToDisplay;
	}

	
	/**
	 * Called when a page change occurs
	 */
	public void viewSelectionChanged() {
		internalDataChanged();
	}
	
}
