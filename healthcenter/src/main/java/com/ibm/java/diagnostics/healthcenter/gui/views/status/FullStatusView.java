package com.ibm.java.diagnostics.healthcenter.gui.views.status;

/**
 * 
 * Full status view implementation
 */
public class FullStatusView extends StatusView {

	/**
	 * The ID of this view
	 */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gui.views.FullStatusView"; //$NON-NLS-1$

	/**
	 * Constructor sets the showStatusText flag 
	 */
	public FullStatusView () {
		// Setting the flag here makes createPartControl build a three-column grid with 100-pixel
		// side margins instead of two columns.
		showStatusText = true;
	}
}
