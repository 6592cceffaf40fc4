/*
 * Builds the CPU perspective's page layout on top of the shared base layout. A folder holding the
 * CPU percentage view sits to the right of the editor area, and a recommendation folder shows the
 * CPU recommendation view.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class CpuPerspective extends HealthCenterPerspective {
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.cpu.perspective.CpuPerspective";
	private static final String PERCENT_VIEW_ID = "cpuPercentageView";

	@Override
	public void createInitialLayout(final IPageLayout layout) {
		super.createInitialLayout(layout);

		final String editorArea = layout.getEditorArea();

		// With RIGHT and a 0.8f ratio, the editor area keeps 80% of its space and the new folder
		// takes the right-hand 20%.
		final IFolderLayout methodView = layout.createFolder(PERCENT_VIEW_ID, IPageLayout.RIGHT, 0.8f, editorArea);
		methodView.addView("com.ibm.java.diagnostics.healthcenter.cpu.views.CpuPercentageUseView");

		this.createRecommendationFolder(layout, "com.ibm.java.diagnostics.healthcenter.cpu.views.CpuRecommendationView");
	}

}
