/*
 * Builds the Eclipse page layout for the environment perspective. The inherited layout is set up
 * first. The configuration, system property, security property and environment variable views are
 * then stacked as tabs in one folder above the editor area. The JVM and hardware views are placed
 * to its left and right, and the recommendation view goes in through the inherited folder helper.
 */
package com.ibm.java.diagnostics.healthcenter.environment;

import com.ibm.java.diagnostics.healthcenter.environment.views.ConfigurationView;
import com.ibm.java.diagnostics.healthcenter.environment.views.EnvironmentVariableView;
import com.ibm.java.diagnostics.healthcenter.environment.views.HardwareView;
import com.ibm.java.diagnostics.healthcenter.environment.views.JVMView;
import com.ibm.java.diagnostics.healthcenter.environment.views.RecommendationView;
import com.ibm.java.diagnostics.healthcenter.environment.views.SecurityPropertyView;
import com.ibm.java.diagnostics.healthcenter.environment.views.SystemPropertyView;
import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class EnvironmentPerspective  extends HealthCenterPerspective {
	
	public EnvironmentPerspective() {
		super();
	}
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The base perspective's setup runs before anything here, so the parts added below sit
		// beside whatever it has already placed.
		super.createInitialLayout(layout);
		String editorArea = layout.getEditorArea();
		
		// The folder is split off the editor area with a ratio of 0.6; its id only needs to be
		// unique within this layout.
		IFolderLayout bigFolder = layout.createFolder("big.stuff", IPageLayout.TOP, 0.6f, editorArea);
		bigFolder.addView(ConfigurationView.ID);
		bigFolder.addView(SystemPropertyView.ID);
		bigFolder.addView(SecurityPropertyView.ID);
		bigFolder.addView(EnvironmentVariableView.ID);
		
		// Both views are positioned against the editor area with a ratio of 0.5, one on each side.
		layout.addView(JVMView.ID, IPageLayout.LEFT, 0.5f, editorArea);
		layout.addView(HardwareView.ID, IPageLayout.RIGHT, 0.5f, editorArea);
		createRecommendationFolder(layout, RecommendationView.ID);
		
	}

}
