/*
 * Lays out the events perspective. After the base layout, a folder placed above the editor area
 * holds the HTTP events view, the summary view sits to its right, and the inherited recommendation
 * folder holds the recommendations view.
 */
package com.ibm.java.diagnostics.healthcenter.events.perspective;

import com.ibm.java.diagnostics.healthcenter.events.views.EventsRecommendationView;
import com.ibm.java.diagnostics.healthcenter.events.views.HttpEventsView;
import com.ibm.java.diagnostics.healthcenter.events.views.SummaryView;
import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class EventsPerspective extends HealthCenterPerspective {
	public static final String PERSPECTIVE_ID  = "com.ibm.java.diagnostics.healthcenter.events.perspective.EventsPerspective"; //$NON-NLS-1$

	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
		String editorArea = layout.getEditorArea();

		IFolderLayout topFolder = layout.createFolder("topFolder", IPageLayout.TOP, 1.00f, editorArea);//$NON-NLS-1$
		topFolder.addView(HttpEventsView.ID);

		// The HTTP view must already be in the layout, because it is the reference part. With
		// ratio 0.75f it keeps the left three quarters, and the summary takes the right quarter.
		layout.addView(SummaryView.ID, IPageLayout.RIGHT, 0.75f,HttpEventsView.ID);

		createRecommendationFolder(layout, EventsRecommendationView.ID);
	}
}
