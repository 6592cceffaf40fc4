package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import java.util.logging.Logger;

import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard to establish cache encryption details including a new
 * security token.
 *
 */
public class SecurityWizard extends Wizard {

	/** A logger */
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);

	/** The security page if we are asking set some security details */
	private final SecurityPage securityPage = new SecurityPage("Cache encryption details");

	@Override
	public void addPages(){
		setWindowTitle(MessageTypeWizard.SECURITY_WINDOW_TITLE.getMessage());	
		addPage(securityPage);
	}

	/**
	 * Called when the wizard is finished
	 *
	 * @return true
	 */
	@Override
	public boolean performFinish(){
		// Applies whatever the page holds; Finish is only enabled once the two password fields
		// match.
		securityPage.updatePassword();
		return true;
	}
	
	/**
	 * Called when the wizard is cancelled
	 *
	 * @return -- false - force the wizard to stay up
	 *            true  - close down wizard when cancelled
	 */
	@Override
	public boolean performCancel() {
		// A false result keeps the wizard open, which happens when the user declines to disable
		// encryption.
		return securityPage.cancelPressed();
	}
}
