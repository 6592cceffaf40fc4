/*
 * Configures the workbench as a whole. Each new window gets an ApplicationWorkbenchWindowAdvisor
 * built with the arguments passed to the constructor, and the first window opens on the fixed
 * visualizer perspective.
 */
package com.ibm.java.diagnostics.visualizer.gui.application;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    private Object args;
    
    public ApplicationWorkbenchAdvisor(Object args) {
    	
        this.args = args;
    }
    
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer, args);
    }

    public String getInitialWindowPerspectiveId() {
        return "com.ibm.java.diagnostics.visualizer.gui.perspective";
    }
    
    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
    	super.initialize(configurer);
    	// The workbench saves window layout and open views on shutdown and restores them at the
    	// next start.
    	configurer.setSaveAndRestore(true);
    }
}
