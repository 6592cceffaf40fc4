/*
 * Warning dialog asking the user whether to accept a connection to a host that could not be
 * verified, naming the host and principal in its message.
 */
package com.ibm.java.diagnostics.idde.security;

import com.ibm.java.diagnostics.idde.messages.MessageTypeSecurity;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to verify untrusted host connections 
 * 
 *
 */
public class HostVerifyDialog extends MessageDialog {
	/**
	 * Index of the confirm button in buttonLabels, as returned by open(); Cancel is index 1 and is
	 * the default button.
	 */
	public static int ACCEPT_INDEX = 0;
	static private String[] buttonLabels = {
		MessageTypeSecurity.CONFIRM_SECURITY_EXCEPTION.getMessage(), 
		IDialogConstants.CANCEL_LABEL };
		
	public HostVerifyDialog(Shell parentShell, String hostname, String principalName) {
		// cancel is the default button
		super(parentShell,MessageTypeSecurity.HOST_NOT_VERIFIED.getMessage(), null, MessageTypeSecurity.HOST_VERIFY.getMessage(hostname, principalName),  MessageDialog.WARNING, buttonLabels, 1);
	}
	
	protected boolean isResizable() {
		return true;
	}
}
