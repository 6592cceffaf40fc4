/*
 * Builds the starting layout of the classes perspective on top of the shared base layout. It puts
 * a folder right of the editor area holding the classes table and class histogram table, places
 * the loaded-classes plot above, and adds the recommendation folder.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class ClassesPerspective extends HealthCenterPerspective {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
        String editorArea = layout.getEditorArea();

        IFolderLayout axisView = layout.createFolder("axisview", IPageLayout.RIGHT, 0.8f, editorArea);
		axisView.addView("com.ibm.java.diagnostics.healthcenter.classes.views.ClassesTableView");
        // The plot is placed relative to the classes table view, so that view is added to the
        // folder on the line above first.
        layout.addView("com.ibm.java.diagnostics.healthcenter.classes.views.ClassesLoadedPlotView", IPageLayout.TOP, 0.4f, "com.ibm.java.diagnostics.healthcenter.classes.views.ClassesTableView");
        axisView.addView("com.ibm.java.diagnostics.healthcenter.classes.views.ClassHistogramTableView");
    
        createRecommendationFolder(layout, "com.ibm.java.diagnostics.healthcenter.classes.views.ClassesRecommendationView");
	}

}
