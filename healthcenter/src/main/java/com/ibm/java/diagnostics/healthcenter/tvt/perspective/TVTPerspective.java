/*
 * Eclipse perspective that first builds the shared health center layout, then docks the properties
 * comparison view beside the status folder and registers the view shortcuts.
 */
package com.ibm.java.diagnostics.healthcenter.tvt.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IPageLayout;

public class TVTPerspective extends HealthCenterPerspective {

	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.tvt.perspective.TVTPerspective";

	public void createInitialLayout(IPageLayout layout)  {	
		initialiseViewsAndActionSets(layout);

		// With RIGHT, the status folder on the left keeps 0.2 of the space it occupied and the new
		// view takes the remaining 0.8.
		layout.addView("com.ibm.java.diagnostics.healthcenter.tvt.views.PropertiesFileView", IPageLayout.RIGHT, 0.2f, "com.ibm.java.diagnostics.healthcenter.gui.statusFolder");

		addViewShortcuts(layout);
	}
}
