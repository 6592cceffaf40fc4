package com.ibm.java.diagnostics.healthcenter.gc.control;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 *
 * Provides wizard controls for the GC Data Collection Settings wizard.
 */
public class GCDataCollectionSettingsWizard extends Wizard {

	private static final String TITLE = Messages.getString("GCDataCollectionSettingsWizard.title"); //$NON-NLS-1$
	
	private GCDataCollectionControlPage controlPage;

	/**
	 * Default constructor for a GC Data Collection wizard. Creates the control page.
	 */
	public GCDataCollectionSettingsWizard() {
		this.controlPage = new GCDataCollectionControlPage();
	}

	@Override
	public void addPages() {
		setWindowTitle(TITLE);
		addPage(controlPage);	
	}

	@Override
	public boolean canFinish() {
		IWizardPage[] pages = getPages();
		boolean canFinish = true;
		for (IWizardPage wizardPage : pages) {
			// The non-short-circuit & still asks every page, and the wizard can finish only when
			// all of them report complete.
			canFinish = canFinish & wizardPage.isPageComplete();
		}
		return canFinish;
	}
	
	@Override
	public boolean performFinish(){
		// Finishing is handed to the single control page, which sends the changed settings to the
		// agent.
		return controlPage.performFinish();
	}
	
}
