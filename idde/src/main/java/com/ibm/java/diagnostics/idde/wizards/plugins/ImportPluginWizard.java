package com.ibm.java.diagnostics.idde.wizards.plugins;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.PluginUtilsFile;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService;
import com.ibm.java.diagnostics.idde.wizards.ValidateChecksumPage;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * <h1>Import a Jarred plug-in into the workspace.</h1>
 * <p>
 * Files are only accepted if they can be processed with <code>JarFile</code>.
 * </p>
 *
 */
public class ImportPluginWizard extends Wizard {
	private final LocalImportPage ipage = new LocalImportPage();
	private final ValidateChecksumPage validate = new ValidateChecksumPage();
	private IWizardPage currentPage = ipage;
	
	@Override
	public void addPages() {
		super.addPages();
		addPage(ipage);
		addPage(validate);
	}
	
	@Override
    public boolean canFinish() {
    	// Both pages must pass; the validation page only receives the file through getNextPage, so
    	// it cannot be complete before the user has moved past the import page.
    	final boolean finish = ipage.isPageComplete() && validate.isPageComplete();
    	return finish;
    }

    @Override
    public boolean performFinish() {
    	final PluginMonitorService svc = PluginMonitorService.getService();
    	final File from = ipage.getFile();
    	// The copy keeps the source file name, so importing a file with the same name as one
    	// already in the import folder targets the same destination.
    	final File to = svc.getImportFolder().append(from.getName()).toFile();
    	PluginUtilsFile.copy(from,to);														//	Copy the plug-in and let the file monitor technology handle the import
    	// Restarting the service makes the plug-in monitors see the copied file; the import itself
    	// is done by them, not here.
    	svc.stopService();									//	Kick the project plug-in monitors
    	svc.startService();
    	PluginUtils.showInformation(MessageTypeWizard.IMPORT_COMPLETE.getMessage(), MessageTypeWizard.IMPORT_COMPLETE_TEXT.getMessage());
    	return true;
    }
    
    /**
	 * Proceed to the next page, passing the selected file to the validation page
	 * once the import page is complete.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		currentPage = page;
		// The file is passed on only while leaving a complete import page, so the validation page
		// always gets a path that was checked as an openable jar.
		if (currentPage.equals(ipage) && ipage.isPageComplete()) {		// Set up the validation page info
			validate.setFile(ipage.getFile());
		}
		return super.getNextPage(page);
	}
	
}
