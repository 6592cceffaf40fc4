/*
 * Collects the name for a new workspace project and reports the page complete only while the name
 * is non-empty and matches no existing project exactly. The text box starts with a suggested name
 * built from a prefix and the count of projects already starting with it. Every edit re-runs the
 * completeness check, swaps the status icon and help text, and asks the wizard container to
 * refresh its buttons.
 */
package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewProjectPage extends WizardPage {
	private static final String PROJECT_PREFIX = MessageTypeWizard.NEWPROJECT_TITLE.getMessage();
	private Text project = null;

	public NewProjectPage(String pageName) {
		super(pageName);
		setTitle(MessageTypeWizard.NEWPROJECT_GETTING_STARTED.getMessage());
		setMessage(MessageTypeWizard.NEWPROJECT_DESCRIPTION.getMessage());
	}

	public void createControl(Composite parent) {
		// Two columns: the name group spans both, leaving the status icon and the help label side
		// by side on the row below.
		int cols = 2;
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayout(layout);
		container.setLayoutData(gd);
		createProjectControls(container);
		setControl(container);
	}
	
	private void createProjectControls(Composite container) {
		Group group = new Group(container, SWT.NONE);
		GridLayout layout = new GridLayout();
		
		layout.numColumns = 1;
		group.setLayout(layout);
		group.setText(MessageTypeWizard.PROJECT_NAME.getMessage());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		project = new Text(group, SWT.BORDER | SWT.SINGLE);
		project.setText(getInitialProjectName());

	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalSpan = 1;
	    project.setLayoutData(gd);
	    
	    final Label icon = new Label(container, SWT.NONE);
	    icon.setImage(Activator.getImage("icons/ui_repository/newmediationuteprj_wiz.gif")); //$NON-NLS-1$
	    gd = new GridData();
	    gd.verticalAlignment = SWT.TOP;
	    icon.setLayoutData(gd);
	    final Label help = new Label(container, SWT.WRAP);
	    GridData helpGridData = new GridData(SWT.FILL);
	    helpGridData.horizontalSpan = 1;
	    // The width hint lets the wrapping help label break long messages instead of widening the
	    // page.
	    helpGridData.widthHint = 400;
	    help.setLayoutData(helpGridData);
	    help.setText(MessageTypeWizard.NEWPROJECT_CREATE.getMessage());
	    
	    project.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Completeness is re-evaluated on every keystroke; when it fails, an empty field
				// and a clash with an existing project get different messages.
				if (isPageComplete()) {
					icon.setImage(Activator.getImage("icons/ui_repository/testok.gif")); //$NON-NLS-1$
					help.setText(MessageTypeWizard.NEWPROJECT_FINISH.getMessage());
			    } else {
					icon.setImage(Activator.getImage("icons/ui_repository/action_delete.gif")); //$NON-NLS-1$
					if (project.getText().length() == 0)
						help.setText(MessageTypeWizard.ERROR_NEWPROJECT_NAME.getMessage());
					else
						help.setText(MessageTypeWizard.ERROR_NEWPROJECT_NAME_EXISTS.getMessage());
				}
				// Makes the wizard re-read completeness after each edit so its buttons follow the
				// typed name.
				getWizard().getContainer().updateButtons();
			}
		});
		
	}
	
	public String getProjectName() {
		return project.getText();
	}

	/**
	 * Counts projects whose names start with the prefix, the bare prefix included. With none, the
	 * prefix is returned alone; with the prefix and the prefix plus 1 present, i is 2 and the
	 * suggestion is the prefix followed by 2.
	 */
	private String getInitialProjectName() {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		int i=0;
		for(IProject project : ws.getRoot().getProjects()) {
			if(project.getName().startsWith(PROJECT_PREFIX))
				i++;
		}
		if(i==0)
			return PROJECT_PREFIX;
		
		return PROJECT_PREFIX + i;
	}

	private boolean isExistingProject() {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		
		for(IProject project : ws.getRoot().getProjects()) {
			// Exact, case-sensitive comparison against the text currently typed.
			if(project.getName().equals(this.project.getText()))
				return true;
		}
		return false;
	}

	public boolean isPageComplete() {
		// The text field is null until createControl has run, so the page is incomplete before its
		// controls exist.
		if(project == null)
			return false;
		if(project.getText().length() == 0)
			return false;
		
		return !isExistingProject();
	}
}
