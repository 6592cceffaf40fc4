package com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class DataCollectionSettingsWizard extends Wizard {
	
	private static final String TITLE = Messages.getString("DataCollectionSettingsWizard.title"); //$NON-NLS-1$
	
	private final SubsystemEnablementControlPage subsystemEnablementControlPage = new SubsystemEnablementControlPage(SubsystemEnablementControlPage.TITLE);

	@Override
	public void addPages() {
		setWindowTitle(TITLE);
		// Add the subsystem enablement control page
		addPage(subsystemEnablementControlPage);
	}

	/**
	 * Finish is allowed only when every page reports complete; the subsystem page turns itself
	 * incomplete once the connection is no longer live.
	 */
	@Override
	public boolean canFinish() {
		boolean canFinish = true;
		// Can only finish if all pages are complete
		IWizardPage[] pages = getPages();
		for (IWizardPage wizardPage : pages) {
			canFinish &= wizardPage.isPageComplete();
		}
		return canFinish;
	}

	@Override
	public boolean performFinish() {
		// When the wizard finishes, instruct the subsystem enablement page to apply any changes
		subsystemEnablementControlPage.performRequestedChanges();
		return true;
	}
}
