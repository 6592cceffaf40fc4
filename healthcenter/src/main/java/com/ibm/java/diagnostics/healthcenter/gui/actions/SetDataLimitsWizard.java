package com.ibm.java.diagnostics.healthcenter.gui.actions;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard holding the page for setting the data limits.
 */
public class SetDataLimitsWizard extends Wizard {

	private static final String TITLE = Messages.getString("SetDataLimitsWizard.title"); //$NON-NLS-1$
	private SetDataLimitsPage controlPage = new SetDataLimitsPage();

	public void addPages() {
		setWindowTitle(TITLE);
		addPage(controlPage);
	}

	/**
	 * only allow finishing when all pages are complete
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		// Finish is allowed only while every page is complete; one incomplete page blocks it.
		IWizardPage pages[] = getPages();
		boolean canFinish = true;
		for (IWizardPage wizardPage : pages) {
			canFinish &= wizardPage.isPageComplete();
		}
		return canFinish;
	}
	
	public boolean performFinish() {
		// Any changes that are still pending on the page are applied before the wizard closes.
		return controlPage.performFinish();
	}
}
