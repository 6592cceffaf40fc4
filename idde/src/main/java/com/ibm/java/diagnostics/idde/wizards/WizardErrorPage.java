package com.ibm.java.diagnostics.idde.wizards;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard Error page. The page is used in the situations that the workspace and/or selection doesn't fulfill the requirements to enable the wizard.
 * The page can be used by a wizard instance to inform the user that the wizard is lacking some data.
 */
public class WizardErrorPage extends WizardPage {

	public static final String PAGE_NAME="Wizard.Error"; //$NON-NLS-1$
	
	/**
	 * Constructor.
	 * @param pageName ignored; the page is always named PAGE_NAME
	 */
	public WizardErrorPage(String pageName) {
		//Forcing page name
		super(PAGE_NAME);
		setTitle(MessageTypeWizard.WIZARD_ERROR_TITLE.getMessage());
		setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/warning_32.gif")); //$NON-NLS-1$
		setMessage(MessageTypeWizard.WIZARD_ERROR_MESSAGE.getMessage());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Two columns hold the warning icon and the message side by side.
		int cols = 2;
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayout(layout);
		container.setLayoutData(gd);
		
		Label icon = new Label(container, SWT.NONE);
		icon.setImage(Activator.getImage("icons/ui_repository/warning_32.gif")); //$NON-NLS-1$
		Label label = new Label(container, SWT.NONE);
		label.setText(MessageTypeWizard.WIZARD_ERROR_MESSAGE_NOPROJECT.getMessage());
		
		setControl(container);
	}
}
