/*
 * Provides an abstract wizard page that places a hidden status icon and text label under the page
 * content, plus a text listener that updates them. On each text change the listener asks
 * isPageComplete for a verdict, swaps the icon, shows the prompt when the page is incomplete, and
 * refreshes the wizard buttons. createValidationControls must run before the listener fires,
 * because modifyText uses both labels without null checks.
 */
package com.ibm.java.diagnostics.idde.wizards;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;

import java.util.logging.Logger;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base IDDE Wizard page.
 */
public abstract class BasePage extends WizardPage{

	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);

	/**
	 * Null until createValidationControls builds the labels; shared with TextChangeListener.
	 */
	protected Label validationIcon = null;
	protected Label validationText = null;
	
	/**
	 * Constructor.
	 * @param pageName name of the wizard page
	 */
	protected BasePage(String pageName) {
		super(pageName);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		createValidationControls(parent);
	}
	
	public void createValidationControls(Composite parent) {
		// A GridLayout parent gets a two-column row spanning all its columns, so the icon and text
		// sit side by side; any other parent receives the labels directly.
		if (parent.getLayout() instanceof GridLayout) {
			Composite container = new Composite(parent, SWT.NONE);
			GridLayout layout = (GridLayout) parent.getLayout();
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan = layout.numColumns;
			layout = new GridLayout();
			layout.numColumns = 2;
			container.setLayout(layout);
			container.setLayoutData(gd);
			// Reassigning parent sends the label creation below into the new row.
			parent = container;
		}
		
		//Create validation status controls
		validationIcon = new Label(parent, SWT.NONE);
		// Hidden until the first text change, so an untouched page shows no status.
		validationIcon.setVisible(false);
		validationIcon.setImage(Activator.getImage("icons/ui_repository/s_error.png")); //$NON-NLS-1$
		validationText = new Label(parent, SWT.NONE);
		validationText.setVisible(false);
	}
	
	
	/**
	 * Implementation of a text change listener that will update the validation UI status controls.
	 */
	protected class TextChangeListener implements ModifyListener {

		private final String validationPrompt;
		
		/**
		 * Constructor.
		 * @param validationPrompt A prompt that is shown when the page is not complete
		 */
		public TextChangeListener(String validationPrompt) {
			this.validationPrompt = validationPrompt;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent e) {
			// The verdict comes from isPageComplete, which subclasses can override.
			if (isPageComplete()) {
				validationIcon.setImage(Activator.getImage("icons/ui_repository/testok.gif")); //$NON-NLS-1$
			} else {
				validationIcon.setImage(Activator.getImage("icons/ui_repository/action_delete.gif")); //$NON-NLS-1$
				validationText.setText(validationPrompt);
			}
			validationIcon.setVisible(true);
			validationText.setVisible(true);
			// updateButtons re-queries page completeness, so Next/Finish enablement follows the
			// same verdict as the icon.
			getWizard().getContainer().updateButtons();
		}		
	}	
}
