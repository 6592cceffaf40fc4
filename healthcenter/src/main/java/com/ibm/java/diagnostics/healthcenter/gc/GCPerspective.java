/*
 * Builds the GC perspective's initial layout by adding two tabbed view folders around the editor
 * area to the base perspective's layout, plus a recommendation folder.
 */
package com.ibm.java.diagnostics.healthcenter.gc;

import com.ibm.java.diagnostics.healthcenter.gui.HealthCenterPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class GCPerspective extends HealthCenterPerspective {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);

		String editorAreaId = layout.getEditorArea();

		// The top folder is placed above the editor area and takes 0.7 of the space the editor
		// area occupies at this point, leaving the rest below it.
		IFolderLayout folder1 = layout.createFolder("topFolder", IPageLayout.TOP, 0.7f, editorAreaId); //$NON-NLS-1$
		folder1.addView("com.ibm.java.diagnostics.healthcenter.gc.views.PauseAndHeapView");	 //$NON-NLS-1$	
		folder1.addView("com.ibm.java.diagnostics.healthcenter.gc.views.allocationsbysite");  //$NON-NLS-1$	
		folder1.addView("com.ibm.java.diagnostics.healthcenter.gc.views.samplingview");			 //$NON-NLS-1$
		folder1.addView("com.ibm.java.diagnostics.healthcenter.gc.views.object.sampling");			 //$NON-NLS-1$
		
		// With BOTTOM the ratio goes to the part left on top, so the editor area keeps 0.6 of its
		// remaining height and this folder gets 0.4.
		IFolderLayout folder2 = layout.createFolder("bottomFolder", IPageLayout.BOTTOM, 0.6f, editorAreaId); //$NON-NLS-1$
		folder2.addView("com.ibm.java.diagnostics.healthcenter.gc.views.SummaryView");  //$NON-NLS-1$
		folder2.addView("com.ibm.java.diagnostics.healthcenter.gc.views.samplingtreeview");  //$NON-NLS-1$
		folder2.addView("com.ibm.java.diagnostics.healthcenter.gc.views.samplingtimelineview");  //$NON-NLS-1$

		createRecommendationFolder(layout, "com.ibm.java.diagnostics.healthcenter.gc.views.TuningRecommendationView"); //$NON-NLS-1$

	}
}
