/*
 * Builds the method-profiling workbench layout on top of the shared Health Center layout. The
 * superclass layout is applied first. Then a top folder holding the profile table and a bottom
 * folder stacking the sample timeline, forward and reverse profile trees, plot and method trace
 * summary views are placed around the editor area. A recommendation folder comes last.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class ProfilingPerspective extends HealthCenterPerspective {

	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);

		String editorArea = layout.getEditorArea();

		// The table folder is placed above the editor area, splitting that area at a ratio of 0.6.
		IFolderLayout big = layout.createFolder("big.stuff",
				IPageLayout.TOP, 0.6f, editorArea);
		big
				.addView("com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ProfileTableView");

		// This folder is named legend, but it holds the timeline, tree, plot and trace summary
		// views.
		IFolderLayout legendView = layout.createFolder("legend",
				IPageLayout.BOTTOM, 0.65f, editorArea);
		legendView
				.addView("com.ibm.java.diagnostics.healthcenter.methodprofiling.views.SampleTimeLineView");
		legendView
				.addView("com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ForwardProfileTreeView");
		legendView
				.addView("com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ReverseProfileTreeView");
		legendView
				.addView("com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ProfilePlotView");
		legendView
				.addView("com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceSummaryView");

		createRecommendationFolder(
				layout,
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ProfilingRecommendationView");
	}
}
