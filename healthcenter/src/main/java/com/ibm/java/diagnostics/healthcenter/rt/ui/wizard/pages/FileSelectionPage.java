package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.CustomViewManageWizard;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.ViewData;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard page for selecting the file in which the custom view properties
 * are stored.
 * 
 */
public class FileSelectionPage extends WizardPage implements
		SelectionListener, ModifyListener {

	private static final String CONNECTION_DIALOG_ICON = "icons/view_dbl.gif";
	private static final String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui";

	private static final Logger TRACE = LogFactory
			.getTrace(FileSelectionPage.class);

	private static final String PAGE_DESCRIPTION_LABEL1 = Messages
			.getString("FileSelectionPage.description1"); //$NON-NLS-1$
	private static final String PAGE_DESCRIPTION_LABEL2 = Messages
			.getString("FileSelectionPage.description2"); //$NON-NLS-1$

	private static final String LABEL_FILE = Messages
			.getString("viewfile.label"); //$NON-NLS-1$
	private static final String LABEL_BROWSE = Messages
			.getString("browse.label"); //$NON-NLS-1$
	private static final String NEWLINE = "\n"; //$NON-NLS-1$

	/**
	 * Stays null until createControl looks up the "view_select" page; while null,
	 * canFlipToNextPage returns false.
	 */
	private IWizardPage nextPage = null;

	private Label fileLabel;
	private Text fileText;
	private Button browse;
	ViewData vData;
	/**
	 * Starts true and is reset to true when the field is empty, so Next is refused only for a name
	 * that has failed a check.
	 */
	boolean canFlip = true;

	private String errorMsg;

	/**
	 * Creates the Wizard page.
	 * 
	 * @param pageName
	 *            the title of the page
	 */
	public FileSelectionPage(String pageName, ViewData view) {
		super("file_select"); //$NON-NLS-1$
		this.vData = view;
		setTitle(pageName);
		setDescription(PAGE_DESCRIPTION_LABEL1 + NEWLINE
				+ PAGE_DESCRIPTION_LABEL2);
		try {
			ImageDescriptor icon = AbstractUIPlugin
					.imageDescriptorFromPlugin(
							COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI,
							CONNECTION_DIALOG_ICON);
			if (icon != null) {
				setImageDescriptor(icon);
			}
		} catch (Throwable e) {
			// Failed to load an image
			TRACE.warning(e.toString());
		}
	}

	/**
	 * Builds a three-column grid of label, text field and browse button.
	 */
	public void createControl(Composite pageContainer) {
		Composite composite = new Composite(pageContainer, SWT.NONE);
		composite.setData(new GridData());
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);

		GridData gd;

		// Next we create the file selection component.
		gd = new GridData();
		fileLabel = new Label(composite, SWT.NONE);
		fileLabel.setText(LABEL_FILE);
		// The same GridData is then given fill and grab settings and shared with the text field,
		// so the label gets them too.
		fileLabel.setLayoutData(gd);

		// Next we create the file text field.
		fileText = new Text(composite, SWT.BORDER);
		fileText.addModifyListener(this);
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		fileText.setLayoutData(gd);

		// Lastly we create the browse button.
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		browse = new Button(composite, SWT.NONE);
		browse.setText(LABEL_BROWSE);
		browse.addSelectionListener(this);
		browse.setLayoutData(gd);

		// This must come after the wizard has added its pages, or nextPage stays null and Next is
		// never enabled.
		nextPage = getWizard().getPage("view_select"); //$NON-NLS-1$
		setControl(composite);
		enableButtons();
	}

	private void enableButtons() {

		// The wizard can never be finished from this page.
		((CustomViewManageWizard) getWizard()).setCanFinish(false);

	}

	public void widgetDefaultSelected(SelectionEvent event) {
		handleEvent(event);
	}

	public void widgetSelected(SelectionEvent event) {
		handleEvent(event);
	}

	public void modifyText(ModifyEvent event) {
		handleEvent(event);
	}

	/**
	 * Every event re-runs the full validation; when the browse dialog returns a path, setText also
	 * fires modifyText, so the checks run a second time.
	 */
	private void handleEvent(TypedEvent event) {

		// Open the file selection dialog when the browse button is pressed.
		if (event != null && event.getSource() == browse) {
			// SAVE and OPEN are both passed, so the dialog style depends on which the platform
			// honours.
			FileDialog fd = new FileDialog(getShell(), SWT.SAVE | SWT.OPEN);
			fd.setText(RTLabels.LABEL_CONTROLLER_FILESELECT);
			String[] filterExt = { "*.properties", "*.*" }; //$NON-NLS-1$//$NON-NLS-2$
			fd.setFilterExtensions(filterExt);
			String file = fd.open();
			if (file != null) {
				fileText.setText(file);
			}
		}

		// Read the currently selected file and check some restrictions on it.
		boolean validFile = false;
		this.errorMsg = null;

		String fileString = fileText.getText();

		if (fileString != null) {
			fileString = fileString.trim();
			// An empty name leaves errorMsg null, so no error is shown and canFlip stays true.
			if (fileString.length() <= 0) {
				// No filename selected. This isn't a valid state but we don't
				// want to print
				// an error to say that the user needs a filename. Not setting
				// the errorMsg
				// variable avoids this text appearing.
				validFile = false;
				this.canFlip = true;
			} else {
				// A filename has been selected. Ensure that it is valid and all
				// checks pass.
				File file = new File(fileText.getText());
				if (file.exists()) {
					if (!file.canWrite()) {
						MessageFormat mf = new MessageFormat(
								RTLabels.MESSAGE_CONFIRMER_BADFILE);
						this.errorMsg = mf.format(new String[] { file
								.getAbsolutePath() });
						validFile = false;
					} else if (file.isDirectory()) {
						MessageFormat mf = new MessageFormat(
								RTLabels.MESSAGE_CONFIRMER_DIRECTORY);
						this.errorMsg = mf.format(new String[] { file
								.getAbsolutePath() });
						validFile = false;
					} else {
						validFile = true;
					}
				} else {
					// The file doesn't actually exist. Ensure that the filename
					// is one that we can write successfully.
					if (fileString.charAt(fileString.length() - 1) == '/'
							|| fileString.charAt(fileString.length() - 1) == '\\') {
						MessageFormat mf = new MessageFormat(
								RTLabels.MESSAGE_CONFIRMER_DIRECTORY);
						this.errorMsg = mf.format(new String[] { file
								.getAbsolutePath() });
						validFile = false;
					} else {
						validFile = true;
					}
				}
				// A name that fails a check blocks Next; vData.customFile keeps its previous
				// value.
				this.canFlip = validFile;
			}
		} else {
			validFile = false;
			this.canFlip = true;
		}

		if (validFile) {
			// The untrimmed text is stored.
			vData.customFile = fileText.getText();
		}

		setErrorMessage(this.errorMsg);
		enableButtons();
		getWizard().getContainer().updateButtons();// Causes the finish button
													// to be updated.
	}

	/**
	 * Next is allowed only when the last validation did not fail and the next page was found.
	 */
	public boolean canFlipToNextPage() {
		if (this.canFlip && nextPage != null) {
			return true;
		}
		return false;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Focus goes to browse each time the page is shown.
			browse.setFocus();
		}
	}

	public IWizardPage getNextPage() {
		return this.nextPage;
	}

}
