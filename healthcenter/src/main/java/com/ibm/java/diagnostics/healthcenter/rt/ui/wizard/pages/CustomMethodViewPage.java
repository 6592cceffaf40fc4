/*
 * Builds the wizard page for a view based on one Java method, with name, description and method
 * descriptor fields. Each text edit goes through handleEvent, which trims the text into the shared
 * ViewData, rechecks the descriptor when it changed, shows any error from verifyDescriptor and
 * then passes the finish state to CustomViewManageWizard. The page is terminal: it never enables
 * Next, and Finish needs a name, a description and a descriptor that passes the wildcard rules.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.CustomViewManageWizard;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.ViewData;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard page for setting up a custom method based view
 * 
 */
public class CustomMethodViewPage extends WizardPage implements ModifyListener {

	// constants
	private static final String CONNECTION_DIALOG_ICON = "icons/type_wiz.gif"; //$NON-NLS-1$

	private static final String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui"; //$NON-NLS-1$

	private static final String ASTERIX = "*"; //$NON-NLS-1$

	private static final String NEWLINE = "\n"; //$NON-NLS-1$

	// Logger
	private static final Logger TRACE = LogFactory.getTrace(CustomMethodViewPage.class);

	private static final String PAGE_DESCRIPTION_LABEL1 = Messages.getString("CustomMethodViewPage.description1"); //$NON-NLS-1$

	private static final String PAGE_DESCRIPTION_LABEL2 = Messages.getString("CustomMethodViewPage.description2"); //$NON-NLS-1$

	private static final String LABEL_VIEW_NAME = Messages.getString("viewname.label"); //$NON-NLS-1$

	private static final String LABEL_VIEW_DESC = Messages.getString("viewdesc.label"); //$NON-NLS-1$

	private static final String LABEL_JAVA_METHOD_DESCRIPTOR = Messages.getString("method.descriptor.label"); //$NON-NLS-1$

	private static final String ERROR_MULTIPLE_WILD_CARDS = Messages.getString("error.multiple.wildcards"); //$NON-NLS-1$

	private static final String ERROR_WRONG_WILD_CARD = Messages.getString("error.wrong.wildcard.location"); //$NON-NLS-1$

	// Ui components
	private Label nameLabel;
	private Text nameText;
	private Label descLabel;
	private Text descText;
	private Label descriptorLabel;
	private Text descriptor;

	// data
	ViewData vData;

	/**
	 * Message from the last verifyDescriptor call, or null; handleEvent shows it after every edit,
	 * so a descriptor error stays visible while the name or description is edited.
	 */
	String error;

	/**
	 * Starts false for a new view, so Finish stays off until a valid descriptor is typed; in edit
	 * mode the stored descriptor is taken as valid without checking.
	 */
	boolean validDescriptor;

	/**
	 * Constructor
	 * 
	 * @param pageTitle The page title
	 * @param view The view data edited by the page
	 */
	public CustomMethodViewPage(String pageTitle, ViewData view) {
		// The name equals CustomViewManageWizard.METHOD_SELECT.
		super("method_select"); //$NON-NLS-1$
		this.vData = view;
		if (this.vData.editMode) {
			this.validDescriptor = true; // assume
		}

		this.setTitle(pageTitle);
		this.setDescription(PAGE_DESCRIPTION_LABEL1 + NEWLINE + PAGE_DESCRIPTION_LABEL2);

		try {
			ImageDescriptor icon = AbstractUIPlugin.imageDescriptorFromPlugin(COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI, CONNECTION_DIALOG_ICON);
			if (icon != null) {
				this.setImageDescriptor(icon);
			}
		} catch (Throwable e) {
			TRACE.warning(e.toString());
		}
	}

	/**
	 * Create UI components
	 * 
	 * @param pageContainer Widget to render page in
	 */
	public void createControl(Composite pageContainer) {
		Composite composite = new Composite(pageContainer, SWT.NONE);
		composite.setData(new GridData());
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData gd = new GridData();
		nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(LABEL_VIEW_NAME);
		nameText = new Text(composite, SWT.BORDER);
		nameText.setText(this.vData.name);
		nameText.setEnabled(!this.vData.editMode);
		// Each of the three listeners is added after its field's initial setText, so loading
		// stored values does not trigger handleEvent.
		nameText.addModifyListener(this);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		nameText.setLayoutData(gd);

		descLabel = new Label(composite, SWT.NONE);
		descLabel.setText(LABEL_VIEW_DESC);
		descText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		descText.setText(this.vData.description);
		descText.addModifyListener(this);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		descText.setLayoutData(gd);

		descriptorLabel = new Label(composite, SWT.NONE);
		gd = new GridData();
		descriptorLabel.setLayoutData(gd);
		descriptorLabel.setText(LABEL_JAVA_METHOD_DESCRIPTOR);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		descriptor = new Text(composite, SWT.BORDER);
		descriptor.setText(this.vData.methodDescriptor);
		descriptor.setLayoutData(gd);
		descriptor.addModifyListener(this);

		this.setControl(composite);
	}

	private void enableButtons() {
		// This reaches updateButtons without a try block; it is called only from widget events and
		// setVisible, both of which run once the page is in a wizard container.
		boolean canFinish = this.vData.name.length() > 0 && this.vData.description.length() > 0 && validDescriptor;
		((CustomViewManageWizard) this.getWizard()).setCanFinish(canFinish);
		this.getWizard().getContainer().updateButtons();
	}

	public void modifyText(ModifyEvent arg0) {
		handleEvent(arg0);
	}

	private void handleEvent(TypedEvent event) {
		if (event.getSource() == descriptor) {
			this.vData.methodDescriptor = descriptor.getText().trim();
			// method view type
			this.vData.type = RTView.TYPE_METHOD;
			validDescriptor = verifyDescriptor(this.vData.methodDescriptor);
		} else if (event.getSource() == nameText) {
			this.vData.name = nameText.getText().trim();
		} else if (event.getSource() == descText) {
			this.vData.description = descText.getText().trim();
		}
		this.setErrorMessage(error);
		enableButtons();
	}

	public boolean canFlipToNextPage() {
		return false;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (this.vData.editMode) {
				descText.setFocus();
			} else {
				nameText.setFocus();
			}
			enableButtons();
		}
	}

	public IWizardPage getNextPage() {
		return null; // we're at the end, the finish button will handle cleanup
	}

	/**
	 * Accepts a non-empty descriptor with at most one asterisk, and only as its last character
	 * after at least one other. Examples: "pkg/Cls.*" passes, "*.run" fails on index 0, "a*b"
	 * fails because index 1 is before the last position 2, and "a.**" fails on the second
	 * asterisk. An empty string fails with no error message.
	 */
	private boolean verifyDescriptor(String descriptor) {
		error = null;
		if (descriptor.length() == 0) {
			return false;
		}
		int index = descriptor.indexOf(ASTERIX);
		if (index >= 0) {
			// nextIndex is either -1 or above index, so this test means a second asterisk exists.
			int nextIndex = descriptor.indexOf(ASTERIX, index + 1);
			if (nextIndex > index) {
				error = ERROR_MULTIPLE_WILD_CARDS;
				return false;
			} else if (index == 0 || index < (descriptor.length() - 1)) {
				error = ERROR_WRONG_WILD_CARD;
				return false;
			}
		}
		return true;
	}
}
