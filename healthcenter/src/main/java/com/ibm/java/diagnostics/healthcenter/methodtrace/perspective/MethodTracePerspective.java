/*
 * Builds the method trace perspective on top of the shared Health Center layout. The tree selector
 * view sits in a folder above the editor area, split at 0.50. The summary and time line views
 * share a folder below it, split at 0.30, so they appear as tabs. The recommendation view goes
 * into the common recommendation folder. Each view is named by an ID string that matches the ID
 * constant declared on that view class.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

/**
 * The Perspective providing the Methodtrace data
 *
 */
public class MethodTracePerspective extends HealthCenterPerspective {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
		String editorArea = layout.getEditorArea();
		IFolderLayout topFolder = layout.createFolder("topFolder", IPageLayout.TOP, 0.50f, editorArea); //$NON-NLS-1$
		topFolder.addView("com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceTreeSelectorView"); //$NON-NLS-1$
		IFolderLayout bottomFolder = layout.createFolder("bottomFolder", IPageLayout.BOTTOM, 0.30f, editorArea); //$NON-NLS-1$
		bottomFolder.addView("com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceSummaryView"); //$NON-NLS-1$
		bottomFolder.addView("com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceTimeLineView"); //$NON-NLS-1$
		createRecommendationFolder(layout, "com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceRecommendationView"); //$NON-NLS-1$
		addViewShortcuts(layout);
	}
}
