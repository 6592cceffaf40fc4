/*
 * Builds the visualizer perspective's first layout around the editor area. The axis and zoom views
 * go in a right-hand folder, the template and data selector views in a left-hand folder, and the
 * legend view in a folder below the left one. It also adds the perspective's action set and a Show
 * View shortcut for each of the five views.
 */
package com.ibm.java.diagnostics.visualizer.gui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class GCMVPerspective implements IPerspectiveFactory{
	
	private static final boolean SHOW_DATASET_EDITOR = false;
	
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.visualizer.gui.perspective";

	public void createInitialLayout(IPageLayout layout) {

    	String editorArea = layout.getEditorArea();
    	
    	// With IPageLayout.RIGHT and a ratio of 0.8f, the editor area on the left keeps 80% of its
    	// width and this folder takes the other 20%.
    	IFolderLayout axisView = layout.createFolder("axisview", IPageLayout.RIGHT, 0.8f, editorArea);
    	axisView.addView("com.ibm.java.diagnostics.visualizer.gui.views.AxisView");
    	axisView.addView("com.ibm.java.diagnostics.visualizer.gui.views.ZoomView");

    	// The 0.25f ratio gives this left folder a quarter of what the editor area still has after
    	// the right split: 25% of 80%, or 20% of the window width.
    	IFolderLayout templateView = layout.createFolder("templates", IPageLayout.LEFT, 0.25f, editorArea);
    	templateView.addView("com.ibm.java.diagnostics.visualizer.gui.views.templates.TemplateView");
    	templateView.addView("com.ibm.java.diagnostics.visualizer.gui.views.DataSelectorView");
    	
    	/*
    	 * Just a place to store the legend view
    	 */
    	IFolderLayout legendView = layout.createFolder("legend", IPageLayout.BOTTOM, 0.5f, "templates");
    	// The legend folder is placed relative to the "templates" folder id, so that folder must
    	// be created first; the 0.5f split leaves the top half to the templates folder.
    	legendView.addView("com.ibm.java.diagnostics.visualizer.gui.views.LegendView");

    	// The shortcuts put each view in the Show View menu, so a user can reopen a view after
    	// closing it.
    	layout.addActionSet("com.ibm.java.diagnostics.visualizer.perspectiveActionSet");
    	layout.addShowViewShortcut("com.ibm.java.diagnostics.visualizer.gui.views.AxisView");
    	layout.addShowViewShortcut("com.ibm.java.diagnostics.visualizer.gui.views.templates.TemplateView");
    	layout.addShowViewShortcut("com.ibm.java.diagnostics.visualizer.gui.views.DataSelectorView");
    	layout.addShowViewShortcut("com.ibm.java.diagnostics.visualizer.gui.views.LegendView");
    	layout.addShowViewShortcut("com.ibm.java.diagnostics.visualizer.gui.views.ZoomView");
    	
	}
	
}
