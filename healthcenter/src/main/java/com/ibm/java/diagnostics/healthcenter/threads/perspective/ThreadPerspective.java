/*
 * Builds the thread perspective on top of the generic layout. A top folder is split off the editor
 * area to hold the threads table. A right folder is split off that top folder for the thread
 * details, and a top-right folder is split off the right folder for the thread count plot. A
 * bottom folder below the editor area holds the stack tree, and a recommendation folder is added
 * last through the inherited helper.
 */
package com.ibm.java.diagnostics.healthcenter.threads.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;
import com.ibm.java.diagnostics.healthcenter.threads.views.ThreadDetailsView;
import com.ibm.java.diagnostics.healthcenter.threads.views.ThreadNumberView;
import com.ibm.java.diagnostics.healthcenter.threads.views.ThreadRecommendationView;
import com.ibm.java.diagnostics.healthcenter.threads.views.ThreadStackTreeView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class ThreadPerspective extends HealthCenterPerspective {
	
	private static final String BOTTOM_FOLDER = "bottom";
	private static final String TOP_FOLDER = "top";
	private static final String RIGHT_FOLDER = "right";
	private static final String TOP_RIGHT_FOLDER = "topRight";

	/*
	 * 	Creates a ThreadPerspective with the generic layout, with the addition of the thread table,
	 *  thread details, thread number, stack tree and recommendation views.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The base layout is built first, so the editor area and generic parts exist before the
		// thread folders are placed around them.
		super.createInitialLayout(layout);
		String editorArea = layout.getEditorArea();
		IFolderLayout topFolder = layout.createFolder(TOP_FOLDER, IPageLayout.TOP, 0.80f, editorArea);
		// Each split names a folder created just before it as its reference, so these createFolder
		// calls must keep this order.
		IFolderLayout rightFolder = layout.createFolder(RIGHT_FOLDER, IPageLayout.RIGHT, 0.50f, TOP_FOLDER);
		IFolderLayout topRightFolder = layout.createFolder(TOP_RIGHT_FOLDER, IPageLayout.TOP, 0.5f, RIGHT_FOLDER);
		topFolder.addView("com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView"); //$NON-NLS-1$
		rightFolder.addView(ThreadDetailsView.ID);
		topRightFolder.addView(ThreadNumberView.ID);
		IFolderLayout bottomFolder = layout.createFolder(BOTTOM_FOLDER, IPageLayout.BOTTOM, 0.30f, editorArea);
		bottomFolder.addView(ThreadStackTreeView.ID);
		createRecommendationFolder(layout, ThreadRecommendationView.ID);
	}
}
