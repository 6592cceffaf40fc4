/*
 * Builds the initial page layout for a workbench perspective: show-view shortcuts for the
 * navigator, outline and progress views, those three views stacked down the left of the editor
 * area, and one action set.
 */
package com.ibm.java.diagnostics.idde.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class IDDEPerspective implements IPerspectiveFactory {

	public static final String id = "com.ibm.java.diagnostics.idde.perspective";
	
	public void createInitialLayout(IPageLayout layout) {
		addShowViewShortcuts(layout);
		addViews(layout);
		layout.addActionSet("com.ibm.java.diagnostics.idde.ShowViewActionSet");
	}
	
	private void addShowViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut("com.ibm.java.diagnostics.idde.views.pdnavigator.PDNavigatorView");
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut("org.eclipse.ui.views.ProgressView");
	}
	
	private void addViews(IPageLayout layout){
		IFolderLayout topFolder = layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, layout.getEditorArea());
		topFolder.addView("com.ibm.java.diagnostics.idde.views.pdnavigator.PDNavigatorView");

		// For a bottom split the reference part keeps the given ratio. topLeft keeps 65% of the
		// left column's height and middleLeft gets 35%; bottomLeft then takes 25% of that, about
		// 9% of the column.
		IFolderLayout folder = layout.createFolder("middleLeft", IPageLayout.BOTTOM, 0.65f, "topLeft");
		folder.addView(IPageLayout.ID_OUTLINE);
		
		IFolderLayout folder2 = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.75f, "middleLeft");
		folder2.addView("org.eclipse.ui.views.ProgressView");
	}
	
}
