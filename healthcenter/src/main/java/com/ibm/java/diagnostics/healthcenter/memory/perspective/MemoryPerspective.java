/*
 * Lays out the memory perspective on top of the base layout: a top folder with the memory view and
 * the counters plot beside it, a bottom folder with two table views, and a recommendation folder.
 */
package com.ibm.java.diagnostics.healthcenter.memory.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;
import com.ibm.java.diagnostics.healthcenter.memory.views.MemoryCountersPlotView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class MemoryPerspective extends HealthCenterPerspective {
	private static final String TOPVIEW_FOLDER_ID = "topview";
	private static final String TABLEVIEW_FOLDER_ID = "tableview";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);

		String editorArea = layout.getEditorArea();

		// For a top split the new folder gets the stated ratio, so it takes 60% of the editor
		// area's height and leaves the editor area 40%.
		IFolderLayout topView = layout.createFolder(TOPVIEW_FOLDER_ID,
				IPageLayout.TOP, 0.6f, editorArea);
		topView.addView("com.ibm.java.diagnostics.healthcenter.memory.views.MemoryView");
		layout.addView(MemoryCountersPlotView.ID, IPageLayout.RIGHT, 0.5f,
				"com.ibm.java.diagnostics.healthcenter.memory.views.MemoryView");

		// For a bottom split the ratio goes to the upper part, so the editor area keeps 66% of its
		// remaining 40% and this folder gets about 34% of it, roughly 14% of the whole.
		IFolderLayout tableView = layout.createFolder(TABLEVIEW_FOLDER_ID,
				IPageLayout.BOTTOM, 0.66f, editorArea);
		tableView.addView("com.ibm.java.diagnostics.healthcenter.memory.views.MemoryTableView");
		tableView.addView("com.ibm.java.diagnostics.healthcenter.memory.views.MemoryCountersTableView");
		
		createRecommendationFolder(layout,
				"com.ibm.java.diagnostics.healthcenter.memory.views.MemoryRecommendationView");
	}

}
