package com.ibm.java.diagnostics.healthcenter.network.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

/**
 * Perspective used for displaying data relating to network usage
 */
public class NetworkPerspective extends HealthCenterPerspective {

	/**
	 * The unique ID of this perspective
	 */
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.network.perspective.NetworkPerspective"; //$NON-NLS-1$

	/**
	 * The name of the folder that holds the socket usage table
	 */
	private static final String TABLEVIEW_FOLDER_ID = "tableview"; //$NON-NLS-1$

	/**
	 * The name of the folder that holds the graphical representation of sockets.
	 */
	private static final String GRAPHVIEW_FOLDER_ID = "graphview"; //$NON-NLS-1$
	
	/**
	 * Builds the network layout around the editor area on top of the base Health Center layout,
	 * which must be created first.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
		
		String editorArea = layout.getEditorArea();
		// The socket table sits to the right of the editor area; 0.66f gives the editor side about
		// two thirds of the width.
		IFolderLayout tableView = layout.createFolder(TABLEVIEW_FOLDER_ID, IPageLayout.RIGHT, 0.66f, editorArea);
		tableView.addView("com.ibm.java.diagnostics.healthcenter.network.views.SocketsTableView"); //$NON-NLS-1$
		
		// The graph folder is placed below the table folder, so the table folder must already
		// exist; 0.57f leaves the table about 57% of that column's height.
		IFolderLayout graphView = layout.createFolder(GRAPHVIEW_FOLDER_ID, IPageLayout.BOTTOM, 0.57f, TABLEVIEW_FOLDER_ID);
		graphView.addView("com.ibm.java.diagnostics.healthcenter.network.views.SocketsOpenView"); //$NON-NLS-1$
        graphView.addView("com.ibm.java.diagnostics.healthcenter.network.views.SocketEventsView"); //$NON-NLS-1$
		
        // The recommendation view ID must match NetworkRecommendationView.ID or the folder will
        // not find the view.
        createRecommendationFolder(layout, "com.ibm.java.diagnostics.healthcenter.network.views.NetworkRecommendationView"); //$NON-NLS-1$
		
	}

}
