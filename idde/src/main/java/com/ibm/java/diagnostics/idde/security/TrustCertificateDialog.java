package com.ibm.java.diagnostics.idde.security;

import com.ibm.java.diagnostics.idde.messages.MessageTypeSecurity;

import java.net.URL;
import java.security.cert.X509Certificate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/*****************************************************************************
 * @category Dialog
 * 
 * This class displays a dialog which explains that the application is
 * connecting on an un-trust connection. It displays the URL which the 
 * application is connecting with also following the error message, there
 * is a ">>Details" section when the user click on this section,
 * it expands the dialog and displays a text area with the certificate
 * chain.
 * 
 ****************************************************************************/
public class TrustCertificateDialog extends MessageDialog{
	private X509Certificate [] certificateChain;
	private StyledText certDetails;
	private Button detailsButton;

	/**
	 * The button order sets the return codes of open(): index 0 is the confirm label and index 1
	 * is Cancel, which is what ACCEPT_INDEX relies on.
	 */
	private static String buttonLabels[] = new String[] {MessageTypeSecurity.CONFIRM_SECURITY_EXCEPTION.getMessage(), IDialogConstants.CANCEL_LABEL };
	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	
	/** 'Accept' is always the first button */
	public static int ACCEPT_INDEX = 0;

	private Composite parent;
	
	/**
	 * Constructor
	 * @param parentShell
	 * @param chain
	 */
	public TrustCertificateDialog(Shell parentShell, X509Certificate[] chain, String authType, URL url) {

		// The final argument, 1, makes Cancel the default button, so pressing Enter does not
		// accept the certificate.
		super(parentShell, MessageTypeSecurity.TITLE_SECURITY_EXCEPTION.getMessage(),
			null, MessageTypeSecurity.UNTRUSTED_CONNECTION.getMessage(url.toString() ), MessageDialog.WARNING, buttonLabels, 1);
		
		this.certificateChain = chain;
	}

	@Override
	protected Control createDialogArea(Composite container) {
		// Kept so the details text area can be added later under the same composite as the
		// message, below it.
		parent = container;
		return super.createDialogArea(container);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Create the "Details" expand button.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The Details button is created before the superclass buttons, so it sits first in the
		// button bar.
		detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, true);
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Performs the 'show details' or 'hide details' action, depending
	 * on button selected.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.DETAILS_ID) {
			// The button label is the only record of whether details are shown, so the label is
			// toggled before the layout is updated.
			if (detailsButton.getText().equals(IDialogConstants.SHOW_DETAILS_LABEL))
				detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			else
				detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
			
			updateDetails();
		}
		else
			super.buttonPressed(buttonId);
	}

	/**
	 * Grow the dialog to accommodate the size of the 'Details' area, as 
	 * well as the "Details" button.
	 */
	private void updateDetails() {
		Point shellSize = getShell().getSize();

		// The contents are measured before the change so that only the difference in height is
		// added to the shell.
		Point originalContentsSize = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		if (detailsButton.getText().equals(IDialogConstants.HIDE_DETAILS_LABEL)) {
			// The text area is created on the first expand only. Later expands reuse it and only
			// refresh its text.
			if (certDetails == null) {
			
				certDetails = new StyledText(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
			}
			
			//creates a string from the certificate chain
			StringBuilder details = new StringBuilder();			
			for(X509Certificate cert : certificateChain){
				details.append(cert.toString()).append(NEWLINE);
			}
			
			//sets the details on the text area
			certDetails.setText(details.toString());

			//calculates the size of the text area
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH);
			// The area is sized to show about 15 lines. For example, a line height of 14 gives a
			// height hint of 210 pixels.
			data.heightHint = certDetails.getLineHeight() * 15;
			// Spans the two columns of the message dialog's grid, the icon and the message.
			data.horizontalSpan = 2;
			certDetails.setLayoutData(data);
		}
		else if (certDetails != null) {
			// On collapse the widget is disposed and the field cleared, so the next expand builds
			// a new one.
			certDetails.dispose();
			certDetails = null;
		}
		Point newContentsSize = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The width is kept and the height changes by the contents delta. For example, a shell 300
		// high with contents going from 120 to 330 becomes 510 high.
		getShell().setSize(new Point(shellSize.x, shellSize.y + (newContentsSize.y - originalContentsSize.y)));
	}

}
