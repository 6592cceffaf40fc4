/*
 * Builds the starting page layout for the events perspective. It first runs the inherited layout
 * setup, then splits two folders off the editor area: the upper one stacks a plot view for each
 * event source and the lower one stacks the matching summary tables. A recommendation pane is
 * added last. Views are placed by their string IDs, and most of them come from the ID constants on
 * the view classes.
 */
package com.ibm.java.diagnostics.healthcenter.events.perspective;

import com.ibm.java.diagnostics.healthcenter.events.views.HTTPSummaryView;
import com.ibm.java.diagnostics.healthcenter.events.views.MQLightEventsView;
import com.ibm.java.diagnostics.healthcenter.events.views.MQLightSummaryView;
import com.ibm.java.diagnostics.healthcenter.events.views.MongoEventsView;
import com.ibm.java.diagnostics.healthcenter.events.views.MongoSummaryView;
import com.ibm.java.diagnostics.healthcenter.events.views.MySQLEventsView;
import com.ibm.java.diagnostics.healthcenter.events.views.MySQLSummaryView;
import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

/**
 * Perspective showing the event plots above their summary tables.
 */

public class EventsPerspective extends HealthCenterPerspective {
	
	/**
	 * Identifier of this perspective; anything that opens or resets the perspective by ID relies
	 * on this exact string.
	 */
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.events.perspective.EventsPerspective"; //$NON-NLS-1$
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The inherited setup runs before the folders below are placed relative to the editor
		// area.
		super.createInitialLayout(layout);

		/*
		 * Create outer folders
		 */
		String editorArea = layout.getEditorArea();

		// Each folder is split off the editor area, and the ratio argument sets how Eclipse
		// divides that space: 0.7 for the top folder and 0.3 for the bottom one.
		IFolderLayout topFolder = layout.createFolder("topFolder", //$NON-NLS-1$
				IPageLayout.TOP, 0.7f, editorArea);
		IFolderLayout bottomFolder = layout.createFolder("bottomFolder", //$NON-NLS-1$
				IPageLayout.BOTTOM, 0.3f, editorArea);

		/*
		 * Create stack of event viewers
		 */
		topFolder.addView("com.ibm.java.diagnostics.healthcenter.events.views.HttpEventsView"); //$NON-NLS-1$
		// Views added to one folder are stacked as tabs in the order they are added, so the HTTP
		// plot comes first, followed by MQ Light, Mongo and MySQL.
		topFolder.addView(MQLightEventsView.ID);
		topFolder.addView(MongoEventsView.ID);
		topFolder.addView(MySQLEventsView.ID);

		/*
		 * Create stack of event summaries
		 */
		bottomFolder.addView(HTTPSummaryView.ID);
		// The summary tabs follow the same source order as the plot tabs above.
		bottomFolder.addView(MQLightSummaryView.ID);
		bottomFolder.addView(MongoSummaryView.ID);
		bottomFolder.addView(MySQLSummaryView.ID);

		/*
		 * Create recommendation pane
		 */
		createRecommendationFolder(layout, "com.ibm.java.diagnostics.healthcenter.events.views.EventsRecommendationView");
	}

}
