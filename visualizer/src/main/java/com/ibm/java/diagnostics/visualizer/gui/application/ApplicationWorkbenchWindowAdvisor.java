package com.ibm.java.diagnostics.visualizer.gui.application;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    /**
     * The args value is accepted but not used.
     */
    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer, Object args) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }
    
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // Initial window size of 1000 by 700 pixels, used when no saved layout is restored.
        configurer.setInitialSize(new Point(1000, 700));
        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(true);
        configurer.setTitle(Messages.getString("ApplicationWorkbenchWindowAdvisor.product.title")); //$NON-NLS-1$
        configurer.setShowProgressIndicator(true);
     
    }
    
    @Override
    public void openIntro() {
		// Assumes an active window and page already exist when the intro opens; the dialog is
		// parented to that window's shell.
		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
       
        // A property that is set if the user accepted the license
        String licenseProperty = "com.ibm.java.diagnostics.visualizer.gui.application.acceptedLicense";
        
        // Ask the user to accept the license if it has not been accepted before and if they didn't explicitly accept it using the -DacceptLicense parameter
        if ( !PlatformUI.getPreferenceStore().getBoolean(licenseProperty) && !Boolean.getBoolean("acceptLicense")) {
			 
        	// Shown only on first run or until accepted; either the saved preference or the
        	// acceptLicense system property skips it.
        	LicenseDialog licenseDialog = new LicenseDialog(activePage.getWorkbenchWindow().getShell());
        	licenseDialog.create(); //Create dialog
			 
        	// Return code 0 is OK, which this dialog's Yes button triggers through okPressed.
        	if (licenseDialog.open() == 0) { // User accepted the license
        		System.out.println("License accepted");
        		// Save the response so that we don't ask the user up on restart.
        		PlatformUI.getPreferenceStore().setValue(licenseProperty, true);
        	} else { // User didn't accept the license.
        		// Exiting here, before super.openIntro, keeps the welcome page from ever showing
        		// without acceptance.
        		System.out.println("License not accepted");
        		// Shut down the tool
        		System.exit(0);
        	}
     	}

    	// Only open the welcome page if the license is accepted.
    	super.openIntro();
        
    }

    
   
}
