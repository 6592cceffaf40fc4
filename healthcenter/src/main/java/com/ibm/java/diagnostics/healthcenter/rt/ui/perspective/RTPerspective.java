/*
 * Lays out the outlier-analysis perspective on top of the inherited Health Center layout. A
 * controller folder sits beside the editor area, a tabbed folder of plot, summary and thread views
 * sits below it, a histogram folder sits beside that, and a recommendation folder is added last.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class RTPerspective extends HealthCenterPerspective {

	private static final String CONTROLLER_FOLDER_ID = "rtcontrolview"; //$NON-NLS-1$

	private static final String GRAPHVIEW_FOLDER_ID = "rtgraphview"; //$NON-NLS-1$

	private static final String HISTOGRAMVIEW_FOLDER_ID = "rthistogramview"; //$NON-NLS-1$


	/**
	 * The same identifier the trace parser gives its outlier subsystem, and the one the switch
	 * action opens.
	 */
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.rt.ui.perspective"; //$NON-NLS-1$
	
	@Override
	public void createInitialLayout(IPageLayout pageLayout) {
		super.createInitialLayout(pageLayout);

		// Editor area
		String editorArea = pageLayout.getEditorArea();

		// Controller and the three subviews

		IFolderLayout cView = pageLayout.createFolder(CONTROLLER_FOLDER_ID, IPageLayout.RIGHT, 0.8f, editorArea);
		// The 0.8 ratio keeps most of the space with the editor area, and the controller folder
		// takes the remaining strip to its right.
		cView.addView("com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTControllerView"); //$NON-NLS-1$

		// Each folder is placed relative to one created before it, so reordering these calls would
		// leave the reference id unknown.
		IFolderLayout plotView = pageLayout.createFolder(GRAPHVIEW_FOLDER_ID, IPageLayout.BOTTOM, 0.2f, CONTROLLER_FOLDER_ID);
		plotView.addView("com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTPlotView"); //$NON-NLS-1$
		plotView.addView("com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTSummaryView"); //$NON-NLS-1$
		plotView.addView("com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTThreadView"); //$NON-NLS-1$
		
		IFolderLayout histogramView = pageLayout.createFolder(HISTOGRAMVIEW_FOLDER_ID, IPageLayout.RIGHT, 0.5f, GRAPHVIEW_FOLDER_ID);
		histogramView.addView("com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTHistogramView"); //$NON-NLS-1$

		createRecommendationFolder(pageLayout, "com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTRecommendationView"); //$NON-NLS-1$
	}
}
