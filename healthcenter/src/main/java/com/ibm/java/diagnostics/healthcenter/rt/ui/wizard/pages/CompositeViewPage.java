/*
 * Builds the wizard page that combines two existing views into a composite view, with name and
 * description fields and two read-only combos listing every non-composite view from
 * RTViewRegistry. The page listens to its own widgets: each text edit or combo choice goes through
 * handleEvent, which writes into the shared ViewData and then calls enableButtons to push the
 * finish state to CustomViewManageWizard. The combo item indices and the views array are kept in
 * step, so a selection index maps straight to an RTView. The page is always the last one, offering
 * Finish and never Next.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.CustomViewManageWizard;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.ViewData;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTCompositeView;

import java.util.Iterator;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard page for setting up a composite view
 * 
 */
public class CompositeViewPage extends WizardPage implements ModifyListener, SelectionListener {

	// constants
	private static final String CONNECTION_DIALOG_ICON = "icons/type_wiz.gif"; //$NON-NLS-1$

	private static final String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui"; //$NON-NLS-1$

	private static final String NEWLINE = "\n"; //$NON-NLS-1$

	// Logger
	private static final Logger TRACE = LogFactory.getTrace(CompositeViewPage.class);

	private static final String PAGE_DESCRIPTION_LABEL1 = Messages.getString("CompositeViewPage.description1"); //$NON-NLS-1$

	private static final String LABEL_VIEW_NAME = Messages.getString("viewname.label"); //$NON-NLS-1$

	private static final String LABEL_VIEW_DESC = Messages.getString("viewdesc.label"); //$NON-NLS-1$

	private static final String LABEL_VIEWS_PRIMARY = Messages.getString("CompositeViewPage.primary"); //$NON-NLS-1$
	private static final String LABEL_VIEWS_SECONDARY = Messages.getString("CompositeViewPage.secondary"); //$NON-NLS-1$
	private static final String LABEL_VIEWS_CUSTOM = Messages.getString("CompositeViewPage.customview.label"); //$NON-NLS-1$
	private static final String LABEL_VIEWS_SYSTEM = Messages.getString("CompositeViewPage.systemview.label"); //$NON-NLS-1$

	// Ui components
	private Label nameLabel;
	private Text nameText;
	private Label descLabel;
	private Text descText;
	private Label primaryViewLabel;
	private Combo primaryView;
	private Label secondaryViewLabel;
	private Combo secondaryView;

	// data
	ViewData vData;

	/**
	 * Non-composite views in the same order as the combo items, so views[i] is the view shown as
	 * item i in both combos.
	 */
	private RTView[] views;
	/**
	 * Selected indices of the primary and secondary combos; finishing needs them to differ.
	 */
	private int pSelection;
	private int sSelection;

	/**
	 * Constructor
	 * 
	 * @param pageTitle The page title
	 * @param view The view data edited by the page
	 */
	public CompositeViewPage(String pageTitle, ViewData view) {
		// The name equals CustomViewManageWizard.COMPOSITE_SELECT.
		super("composite_select"); //$NON-NLS-1$
		this.vData = view;

		this.setTitle(pageTitle);
		this.setDescription(PAGE_DESCRIPTION_LABEL1);

		// A missing icon only leaves the page without an image; any Throwable from the lookup is
		// logged as a warning and the page is still built.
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
		// In edit mode the name is fixed; only the description and the children can change.
		nameText.setEnabled(!this.vData.editMode);
		// The listener is added after the initial setText so that filling in the stored name does
		// not run handleEvent while the other widgets are still unbuilt.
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

		primaryViewLabel = new Label(composite, SWT.NONE);
		primaryViewLabel.setText(LABEL_VIEWS_PRIMARY);
		primaryView = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		primaryView.setLayoutData(gd);
		primaryView.addSelectionListener(this);

		secondaryViewLabel = new Label(composite, SWT.NONE);
		secondaryViewLabel.setText(LABEL_VIEWS_SECONDARY);
		secondaryView = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		secondaryView.setLayoutData(gd);
		secondaryView.addSelectionListener(this);

		// get the list of available views and set up the options
		RTViewRegistry reg = RTViewRegistry.getInstance();
		// Two passes over the registry: the first counts non-composite views to size the array,
		// the second fills it and both combos at the same index.
		int count = 0;
		Iterator<RTView> it = reg.getViewList().iterator();
		while (it.hasNext()) {
			RTView rtView = it.next();
			if (!(rtView instanceof RTCompositeView)) {
				count++;
			}
		}
		views = new RTView[count];

		// default selections
		pSelection = 0;
		sSelection = 0;
		it = reg.getViewList().iterator();
		int index = 0;
		while (it.hasNext()) {
			RTView rtView = it.next();
			if (!(rtView instanceof RTCompositeView)) {
				String name;
				if (rtView.isSystemView()) {
					name = LABEL_VIEWS_SYSTEM + ": "; //$NON-NLS-1$
				} else {
					name = LABEL_VIEWS_CUSTOM + ": "; //$NON-NLS-1$
				}
				name += rtView.getDisplayName();
				views[index] = rtView;
				primaryView.add(name, index);
				secondaryView.add(name, index);
				// Preselects the stored children in edit mode; a view equal to primaryChild is not
				// also checked against secondaryChild, and with no match both combos stay on item
				// 0.
				if (this.vData.primaryChild != null && this.vData.primaryChild.equals(rtView)) {
					pSelection = index;
				} else if (this.vData.secondaryChild != null && this.vData.secondaryChild.equals(rtView)) {
					sSelection = index;
				}
				index++;
			}
		}
		primaryView.select(pSelection);
		secondaryView.select(sSelection);

		this.setControl(composite);
		// Runs before the page is visible, which is why enableButtons swallows exceptions from
		// updateButtons.
		enableButtons();
	}

	private void enableButtons() {
		// Example: a new view starts with both combos on item 0, so pSelection equals sSelection
		// and Finish stays off, even with a name and description, until the user picks two
		// different views.
		boolean canFinish = this.vData.name.length() > 0 && this.vData.description.length() > 0 && (pSelection != sSelection);
		((CustomViewManageWizard) this.getWizard()).setCanFinish(canFinish);
		try {
			this.getWizard().getContainer().updateButtons();
		} catch (Exception e) {
			// The page is not visible yet and we can't access the buttons yet - they will enable properly when visible 
		}
	}

	public void modifyText(ModifyEvent arg0) {
		handleEvent(arg0);
	}

	private void handleEvent(TypedEvent event) {
		// Only a combo event writes the children and sets the type to composite; the preselected
		// defaults from createControl reach vData only once a combo fires.
		if (event.getSource() == primaryView || event.getSource() == secondaryView) {
			pSelection = primaryView.getSelectionIndex();
			sSelection = secondaryView.getSelectionIndex();
			this.vData.primaryChild = views[pSelection];
			this.vData.secondaryChild = views[sSelection];
			// composite view type
			this.vData.type = RTView.TYPE_COMPOSITE;
		} else if (event.getSource() == nameText) {
			// Text is trimmed, so a name of only spaces counts as empty for enableButtons.
			this.vData.name = nameText.getText().trim();
		} else if (event.getSource() == descText) {
			this.vData.description = descText.getText().trim();
		}
		enableButtons();
	}

	public boolean canFlipToNextPage() {
		return false;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Focus goes to the first editable field, since the name is disabled in edit mode;
			// enableButtons runs again because this page's finish state replaces whatever a
			// previous page set.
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

	public void widgetDefaultSelected(SelectionEvent event) {
		handleEvent(event);
	}

	public void widgetSelected(SelectionEvent event) {
		handleEvent(event);

	}
}
