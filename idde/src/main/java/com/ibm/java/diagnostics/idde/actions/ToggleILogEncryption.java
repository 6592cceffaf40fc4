package com.ibm.java.diagnostics.idde.actions;

import com.ibm.java.diagnostics.core.security.IDDESecurityManager;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.SecurityPage;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.SecurityWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

/**
 *  Toggles the encryption of the investigation log
 */
public class ToggleILogEncryption extends Action {
	private static final String	ID							= "com.ibm.java.diagnostics.idde.actions.ToggleILogEncryption";	//$NON-NLS-1$
	private String				encryptionStatus			= null;

	private static String		LOCK_ICON					= "icons/lock.gif";
	private static String		UNLOCK_ICON					= "icons/unlock.gif";

	/**
	 * Constructor
	 */
	public ToggleILogEncryption() {
		super();
		// The initial icon, tooltip and stored preference follow the current encryption state as
		// soon as the action is built.
		setId(ID);
		// sets the initial status
		if (IDDESecurityManager.isInvestigationLogEncrpytionOn()) {
			// encryption is on
			encryptionOn();
		} else {
			// encryption is off
			encryptionOff();
		}
	}

	/**
	 *
	 * @return the actual value of the encryption
	 */
	public String getStatus() {
		return encryptionStatus;
	}

	/**
	 *
	 * @param status
	 *            Status message
	 */
	private void setStatus(String status) {
		encryptionStatus = status;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {

		if (IDDESecurityManager.isInvestigationLogEncrpytionOn()) {
			// ON -> OFF
			encryptionOff();
		} else { // encryption was off,
			// A key must exist before encryption is switched on; when none exists the wizard
			// either sets one or the state stays off.
			if (IDDESecurityManager.getEncrytionObject() == null) {
				// encryption key does not exist, need to set a new one
				// call open secure wizard
				if (!SecurityPage.useCurrentPassword()) {
					// if security page does not have useCurrentPassword() option enabled at the time of next
					// run, we use newly entered security key
					int ret = PluginUtils.openWizard(SecurityWizard.class, null);
					// Any result other than OK leaves encryption off.
					switch (ret) {
					case Window.OK:
						// encryption key set
						encryptionOn();
						break;
					case Window.CANCEL:
						// do nothing, just exit
						break;
					}
				} else {
					// OFF -> ON
					encryptionOn();
				}
			} else {
				// OFF -> ON
				encryptionOn();
			}
		}
	}

	public void dispose() {
	}

	/**
	 * Updates the security manager, the tooltip, the icon and the "IlogPreference" preference
	 * together so they stay in step.
	 */
	private void encryptionOn() {
		IDDESecurityManager.setInvestigationLogEncrpytion(true);
		setStatus(Messages.LOG_ENCRYPTION_ON.getMessage());
		setToolTipText(getStatus());
		// setting the icon
		setImageDescriptor(Activator.getImageDescriptor(LOCK_ICON));
		// changing the preference
		Activator.getDefault().getPreferenceStore().setValue("IlogPreference", true);
	}

	private void encryptionOff() {
		// setting the icon
		setImageDescriptor(Activator.getImageDescriptor(UNLOCK_ICON));
		IDDESecurityManager.setInvestigationLogEncrpytion(false);
		setStatus(Messages.LOG_ENCRYPTION_OFF.getMessage());
		setToolTipText(getStatus());
		// changing the preference
		Activator.getDefault().getPreferenceStore().setValue("IlogPreference", false);
	}
}
