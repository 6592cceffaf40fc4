package com.ibm.java.diagnostics.healthcenter.gui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class StatusPerspective extends HealthCenterPerspective {
	
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.gui.perspective.status"; //$NON-NLS-1$

	/**
	 * This replaces the base layout rather than extending it: FullStatusView takes the place of
	 * StatusView, and the connection view gets its own folder.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		//This line sets all of the default actions and layout folders
		initialiseViewsAndActionSets(layout);
		
		String editorArea = layout.getEditorArea();

		IFolderLayout statusFolder = layout.createFolder(STATUS_FOLDER_ID, 
				IPageLayout.LEFT, 0.3f, editorArea);
		
		statusFolder.addView("com.ibm.java.diagnostics.healthcenter.gui.views.FullStatusView"); //$NON-NLS-1$
		
		//Add the connection view below the status folder
		IFolderLayout connectionFolder = layout.createFolder(CONNECTION_FOLDER_ID, 
				IPageLayout.BOTTOM, 0.75f, STATUS_FOLDER_ID);

		connectionFolder.addView("com.ibm.java.diagnostics.healthcenter.gui.views.connection.ConnectionView"); //$NON-NLS-1$
		
	}
}
