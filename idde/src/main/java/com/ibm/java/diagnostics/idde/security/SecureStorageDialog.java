/*
 * Dialog that asks for a user name, a password and whether to save them, laid out in a two-column
 * grid. Because its text and check-box widgets are gone once the dialog closes, close() copies
 * their values into fields, and the getters return those copies.
 * CredentialsManager.promptForCredentials reads them after open() returns OK.
 */
package com.ibm.java.diagnostics.idde.security;

import com.ibm.java.diagnostics.idde.messages.MessageTypeSecurity;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for entering secure store information
 * 
 */
public class SecureStorageDialog extends Dialog {

	private Text uname = null;
	private Text pwd = null;
	private Button check = null;
	
	private String username = null;
	private String password = null;
	private boolean saveCredentials = false;
	
	protected SecureStorageDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	protected SecureStorageDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two columns: a header label spans both, then each label sits in the first column with
		// its field in the second.
		parent.setLayout(new GridLayout(2, false));
        GridData gridData = null;
        
		Label text = new Label(parent, SWT.NONE);
		text.setText(MessageTypeSecurity.PLUGIN_CREDENTIALS.getMessage());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		text.setLayoutData(gridData);
	
		Label unameLabel = new Label(parent, SWT.HORIZONTAL);
		unameLabel.setText(MessageTypeSecurity.USERNAME.getMessage());
		gridData = new GridData();
		unameLabel.setLayoutData(gridData);

		uname = new Text(parent, SWT.NONE);
		gridData = getFullSlotData();
        uname.setLayoutData(gridData);
        
		Label pwdLabel = new Label(parent, SWT.HORIZONTAL);
		pwdLabel.setText(MessageTypeSecurity.PASSWORD.getMessage());
		gridData = new GridData();
		pwdLabel.setLayoutData(gridData);

		// SWT.PASSWORD masks the typed characters.
		pwd = new Text(parent, SWT.PASSWORD);
		gridData = getFullSlotData();
        pwd.setLayoutData(gridData);

		check = new Button(parent, SWT.CHECK);
		check.setText(MessageTypeSecurity.QUESTION_SAVE.getMessage());
		gridData = new GridData();
		check.setLayoutData(gridData);

        
        parent.pack();
		return parent;
	}
	
	/**
	 * Fills both directions and grabs spare width and height so the text fields stretch with the
	 * dialog.
	 */
	private GridData getFullSlotData()
	{
		GridData gridData = new GridData();
        gridData.verticalAlignment = SWT.FILL;
        gridData.horizontalSpan = 1;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        return gridData;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(MessageTypeSecurity.PLUGIN_MONITOR_NAME.getMessage());
	}
	
	@Override
	public boolean close()
	{		
		// Copied on every close, whether confirmed or cancelled, so the getters hold whatever was
		// last entered; before close they return null and false.
		username = uname.getText();
		password = pwd.getText();
		saveCredentials = check.getSelection();
		return super.close();
	}
		
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}

	public boolean saveCredentials() {
		return saveCredentials;
	}
}
