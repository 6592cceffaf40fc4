/*
 * Lays out the Locking perspective on top of the base Health Center layout: a folder for the
 * monitors bar chart sits to the right of the editor area, the monitor table folder sits below
 * that chart folder, and a recommendation folder is added last.
 */
package com.ibm.java.diagnostics.healthcenter.locking.ui.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;
import com.ibm.java.diagnostics.healthcenter.locking.ui.views.MonitorTableView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class LockingPerspective extends HealthCenterPerspective {

  private static final String GRAPHVIEW_FOLDER_ID = "graphview";
  private static final String TABLEVIEW_FOLDER_ID = "tableview";
  
  public LockingPerspective() {
  }

  @Override
  public void createInitialLayout(IPageLayout layout) {
    super.createInitialLayout(layout);
    String editorArea = layout.getEditorArea();
    // With a RIGHT split at 0.8, the editor area on the left keeps 80% of the width and the chart
    // folder gets the remaining 20%.
    IFolderLayout graphView = layout.createFolder(GRAPHVIEW_FOLDER_ID, 
                                                  IPageLayout.RIGHT, 
                                                  0.8f, 
                                                  editorArea);    

    graphView.addView("com.ibm.java.diagnostics.healthcenter.locking.ui.views.MonitorsBarChartView");
    // This folder is placed by the chart folder's id, so the chart folder must be created first;
    // at 0.66 the chart keeps the top two thirds.
    IFolderLayout tableView = layout.createFolder(TABLEVIEW_FOLDER_ID, 
                                                  IPageLayout.BOTTOM, 
                                                  0.66f, 
                                                  GRAPHVIEW_FOLDER_ID);
    tableView.addView(MonitorTableView.ID);
    
    createRecommendationFolder(layout, "com.ibm.java.diagnostics.healthcenter.locking.ui.views.MonitorsRecommendationView");    
  }
  
  

}
