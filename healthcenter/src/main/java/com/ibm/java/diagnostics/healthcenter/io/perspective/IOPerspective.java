/*
 * Builds the initial layout of the I/O perspective. After the shared base layout is in place, it
 * adds a folder to the right of the editor area holding the two I/O plots. It then stacks a folder
 * with the open-files table below that plot folder. Last, the base class helper adds the I/O
 * recommendation view.
 */
package com.ibm.java.diagnostics.healthcenter.io.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;
import com.ibm.java.diagnostics.healthcenter.io.views.FileOpenCloseEventsView;
import com.ibm.java.diagnostics.healthcenter.io.views.FilesOpenView;
import com.ibm.java.diagnostics.healthcenter.io.views.IORecommendationView;
import com.ibm.java.diagnostics.healthcenter.io.views.OpenFilesTableView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class IOPerspective extends HealthCenterPerspective {

	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.io.perspective.IOPerspective";
	
	private static final String TABLEVIEW_FOLDER_ID = "tableview";
	private static final String GRAPHVIEW_FOLDER_ID = "graphview";
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
		String editorArea = layout.getEditorArea();
		

		
		IFolderLayout graphView = layout.createFolder(GRAPHVIEW_FOLDER_ID, IPageLayout.RIGHT, 0.80f, editorArea);
		graphView.addView(FilesOpenView.ID);
		graphView.addView(FileOpenCloseEventsView.ID);
		
		// The table folder is placed relative to the plot folder's id, so the plot folder must be
		// created first.
		IFolderLayout tableView = layout.createFolder(TABLEVIEW_FOLDER_ID, IPageLayout.BOTTOM, 0.66f, GRAPHVIEW_FOLDER_ID);
		tableView.addView(OpenFilesTableView.ID);

		createRecommendationFolder(layout, IORecommendationView.ID);

	}

}
