package com.ibm.java.diagnostics.idde.wizards;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Handles the validation of the calculated checksum against one provided by the user.
 */
public class ValidateChecksumPage extends WizardPage {

	/**
	 * Masking keeps only the low eight bits, turning a signed byte such as -1 into 255 before hex
	 * formatting.
	 */
	private static final long mask = 0x000000FF;
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);
	private Text userDigest = null;
	private Label validationIcon = null;
	private Label validationText = null;
	/**
	 * Only one algorithm option exists; calculateDigest uses the selected button's label as the
	 * MessageDigest algorithm name, so that label must be a valid algorithm name.
	 */
	private Button[] options = new Button[1];
	private String digest = null;
	
	private File file = null;

	/**
	 * Sets the file / path to validate
	 * @param file File instance of the path that should be validated.
	 */
	public void setFile(File file){
		this.file = file;
		// Changing the file clears the old digest; it is computed again the next time the page
		// becomes visible.
		digest = null;
	}
	
	/**
	 * Create instance of the wizard page and set decorations of the wizard page.
	 */
	public ValidateChecksumPage() {
		super(MessageTypeWizard.CHECKSUM_VALIDATION.getMessage());
		setTitle(MessageTypeWizard.CHECKSUM_VALIDATION.getMessage());
		this.setMessage(MessageTypeWizard.CHECKSUM_DESC.getMessage());
		this.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/default_page.gif")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	public void createControl(Composite parent) {
		int cols = 1;
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayout(layout);
		container.setLayoutData(gd);
		createBrowseControl(container);
		//Add checksum algorithm options
		createValidationOptions(container);
		setControl(container);
	}

	/**
	 * Create the checksum algorithm options
	 * @param parent Composite to put in the options
	 */
	private void createValidationOptions(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(MessageTypeWizard.CHECKSUM_OPTIONS.getMessage());
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);

		options[0] = new Button(group, SWT.RADIO);
		options[0].setText(MessageTypeWizard.CHECKSUM_OPTIONS_MD5.getMessage());
		options[0].setSelection(true);
	}

	/**
	 * Create the control for entering the expected digest
	 * @param parent Composite that should contain the control.
	 */
	private void createBrowseControl(Composite parent) {
		GridData gd;
		
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayout(layout);
		group.setLayoutData(gd);
		group.setText(MessageTypeWizard.CHECKSUM_DIGEST.getMessage());
		
		Label label = new Label(group, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		label.setText(MessageTypeWizard.CHCEKSUM_PASTE.getMessage());

		userDigest = new Text(group, SWT.BORDER | SWT.SINGLE);
		userDigest.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// isPageComplete also rewrites validationText on a mismatch, and the lines below
				// then replace that text.
				if (isPageComplete()) {
					validationIcon.setImage(Activator.getImage("icons/ui_repository/testok.gif")); //$NON-NLS-1$
					validationText.setText(MessageTypeWizard.CHECKSUM_MATCH.getMessage());
				} else {
					validationIcon.setImage(Activator.getImage("icons/ui_repository/action_delete.gif")); //$NON-NLS-1$
					validationText.setText(MessageTypeWizard.CHECKSUM_NOMATCH.getMessage());
				}
				validationIcon.setVisible(true);
				validationText.setVisible(true);
				getWizard().getContainer().updateButtons();
			}
			
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		userDigest.setLayoutData(gd);
		
		// Initialise validation status controls
		validationIcon = new Label(group, SWT.NONE);
		validationIcon.setVisible(false);
		validationIcon.setImage(Activator.getImage("icons/ui_repository/s_error.png")); //$NON-NLS-1$

		validationText = new Label(group, SWT.NONE);
		validationText.setVisible(false);
		validationText.setText(MessageTypeWizard.CHECKSUM_NOMATCH.getMessage());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		validationText.setLayoutData(gd);
	}
	
	/**
	 * Get the digest entered by the user
	 * @return Digest entered by the user
	 */
	public String getPath(){
		return userDigest.getText();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete(){
		// Before createControl has run there is no text field, so the page counts as incomplete.
		if(userDigest == null)
			return false;
		// An empty entry counts as complete, so checking is optional and the wizard can finish
		// without a digest.
		if(userDigest.getText().length() == 0)
			return true;
		if(isContentRecognised())
			return true;
		
		validationText.setText(MessageTypeWizard.CHCEKSUM_DIGEST_NOMATCH.getMessage());
		return false;
	}

	/**
	 * Compare the user provided digest with the calculated one
	 * @return true if user provided digest matches calculated, otherwise false
	 */
	private boolean isContentRecognised(){
		// The comparison ignores case, so upper-case hex pasted by the user still matches the
		// lower-case calculated digest.
		if((digest!=null) && (digest.equalsIgnoreCase(userDigest.getText()))){
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Calculate the digest using the chosen algorithm.
	 * @param file File to calculate digest of.
	 * @return digest of file
	 * @throws Exception
	 */
	private String calculateDigest(File file) throws Exception {
		String algorithm = null;
		for(int i = 0; i < options.length; i++){
			if(options[i].getSelection()){
				algorithm = options[i].getText();
				break;
			}
		}
		if(algorithm==null){ //No algorithms selected
			PluginUtils.showWarning(MessageTypeWizard.ERROR_TITLE_CHECKSUM_ALGORITHM.getMessage(),
					MessageTypeWizard.ERROR_CHECKSUM_ALGORITHM.getMessage());
			return null;
		}

		MessageDigest md = MessageDigest.getInstance(algorithm);

		// Update the digest using the file
		byte[] data = new byte[1024*4];
		// If read throws, the stream is not closed; the caller catches the exception.
		FileInputStream fis = new FileInputStream(file);
		int read = 0;
		while((read=fis.read(data))!=-1){
			md.update(data, 0, read);
		}
		fis.close();
		byte[] hash = md.digest();

		//Now create the string representation of the digest, two hex digits per byte
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < hash.length; ++i) {
			long value = mask & hash[i];
			// Bytes below 0x10 get a leading zero so each byte always gives two digits, e.g. 0x0a
			// becomes "0a" and not "a".
			if (value < 0x10)
				builder.append('0');
			builder.append(Long.toHexString(value));
		}

		return builder.toString().toLowerCase();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);

		// The digest is recalculated every time the page is shown or hidden, reading the whole
		// file each time.
		try {
			if(file!=null){
				digest = calculateDigest(file);
				if(digest!= null && userDigest!=null)
					userDigest.setToolTipText(MessageTypeWizard.CHCEKSUM_MATCH_DEF.getMessage(digest));
			}
		} catch (Exception e) {
			// On failure digest becomes null, so no entered text can match until a later
			// calculation succeeds.
			digest = null;
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_TITLE_DIGEST_CALCULATE.getMessage(), e);
			PluginUtils.showWarning(MessageTypeWizard.ERROR_TITLE_DIGEST_CALCULATE.getMessage(),
					MessageTypeWizard.ERROR_DIGEST_CALCULATE.getMessage());
		}
	}
}
