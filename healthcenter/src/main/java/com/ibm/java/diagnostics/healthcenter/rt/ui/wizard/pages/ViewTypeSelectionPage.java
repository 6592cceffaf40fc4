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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This WizardPage ask the user to select the type of View that they want to create
 * @see org.eclipse.jface.wizard.WizardPage
 */
public class ViewTypeSelectionPage extends WizardPage implements SelectionListener{
	
	// Static string data
	private static final String CONNECTION_DIALOG_ICON = "icons/view_dbl.gif"; //$NON-NLS-1$
	private static final String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(ViewTypeSelectionPage.class); 
	private static final String LABEL_DESCRIPTION = Messages.getString("ViewTypeSelectionPage.description"); //$NON-NLS-1$
	private static final String LABEL_METHOD = Messages.getString("ViewTypeSelectionPage.label1"); //$NON-NLS-1$
	private static final String LABEL_TP = Messages.getString("ViewTypeSelectionPage.label2"); //$NON-NLS-1$
	private static final String LABEL_COMPOSITE = Messages.getString("ViewTypeSelectionPage.label3"); //$NON-NLS-1$
	
	private IWizardPage nextPage = null;
	private Button radioMethod;
	private Button radioTP;
	private Button radioComposite;
	
	/**
	 * Shared with the other pages; type holds the view type that picks the next page.
	 */
	ViewData vData;
		
	/**
	 * Constructor
	 * @param String - Wizard page title
	 */
	public ViewTypeSelectionPage(final String pageTitle, final ViewData view) {
		super("view_select"); //$NON-NLS-1$
		
		vData = view;
		
		// Set static page title and description
		setTitle(pageTitle);
		setDescription(LABEL_DESCRIPTION);
		
		// Set page image
		try {
			final ImageDescriptor icon = AbstractUIPlugin.imageDescriptorFromPlugin(
					COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI,
					CONNECTION_DIALOG_ICON);
			if (icon != null) {
				setImageDescriptor(icon);
			}
		}
		catch (Throwable e) {
			TRACE.warning(e.toString());
		}
	}

	/**
	 *
	 * @param Composite - Parent page container
	 */
	public void createControl(final Composite pageContainer) {
	
		final Composite composite = new Composite(pageContainer, SWT.NONE);		
		composite.setData(new GridData());
		final GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		
		GridData gd = new GridData();	
		radioMethod = new Button(composite, SWT.RADIO);
		radioMethod.addSelectionListener(this);
		radioMethod.setText(LABEL_METHOD);
		gd.verticalAlignment = SWT.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		radioMethod.setLayoutData(gd);
		
		radioTP = new Button(composite, SWT.RADIO);
		radioTP.addSelectionListener(this);
		radioTP.setText(LABEL_TP);
		gd = new GridData();	
		gd.verticalAlignment = SWT.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		radioTP.setLayoutData(gd);
		
		radioComposite = new Button(composite, SWT.RADIO);
		radioComposite.addSelectionListener(this);
		radioComposite.setText(LABEL_COMPOSITE);
		gd = new GridData();	
		gd.verticalAlignment = SWT.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		radioComposite.setLayoutData(gd);
				
		// Add composite to wizard page
		setControl(composite);
		// Runs after every radio is created because enableButtons sets their selection from
		// vData.type.
		enableButtons();
	}
	
	// Syncs the radio buttons and the next page with the view type (1 method, 2 trace point, 3 composite)
	private void enableButtons(){
		
		((CustomViewManageWizard)getWizard()).setCanFinish(false);
		
		// Any type other than 1, 2 or 3 leaves all radios unchanged and nextPage as it was, which
		// is null before the first valid type.
		switch(vData.type){
			case RTView.TYPE_METHOD:{
				radioTP.setSelection(false);
				radioComposite.setSelection(false);
				radioMethod.setSelection(true);	
				nextPage = getWizard().getPage("method_select"); //$NON-NLS-1$
			}break;
			case RTView.TYPE_TP:{
				radioMethod.setSelection(false);
				radioComposite.setSelection(false);
				radioTP.setSelection(true);	
				nextPage = getWizard().getPage("source_select"); //$NON-NLS-1$
			}break;
			case RTView.TYPE_COMPOSITE:{
				radioMethod.setSelection(false);
				radioTP.setSelection(false);
				radioComposite.setSelection(true);
				nextPage = getWizard().getPage("composite_select"); //$NON-NLS-1$
			}break;
		}				
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		handleEvent(event);
	}

	public void widgetSelected(SelectionEvent event) {
		handleEvent(event);
	}
	
	private void handleEvent(TypedEvent event) {
				
		// The checks run in a fixed order (method, composite, trace point); only one radio should
		// be selected, so the order only matters if several report selected at once.
		if (radioMethod.getSelection()){
			vData.type = RTView.TYPE_METHOD;
		}else if (radioComposite.getSelection()){
			vData.type = RTView.TYPE_COMPOSITE;
		}else if (radioTP.getSelection()){
			vData.type = RTView.TYPE_TP;
		}		
		enableButtons();
		// Refreshes Next, since canFlipToNextPage depends on the nextPage that enableButtons just
		// set.
		getWizard().getContainer().updateButtons();
	}
	
	/**
	 * Used to determine whether to present the 'Next' button
	 * in the wizard 
	 * @return boolean
	 */
	public boolean canFlipToNextPage() {
		// Next is offered only after a valid view type has set a target page.
		return nextPage != null;
	}

	/**
	 * Changes the visibility status of the wizard
	 * page to the user. When the page is shown, the
	 * radio button of the current view type is enabled
	 * @param visible 
	 */
	@Override
	public void setVisible(final boolean visible) {

		super.setVisible(visible);
		
		// Only the current type's radio is enabled; nothing here disables the others.
		if (visible) {
			switch(vData.type){
			case RTView.TYPE_METHOD:		radioMethod.setEnabled(true);break;
			case RTView.TYPE_TP:		radioTP.setEnabled(true);break;
			case RTView.TYPE_COMPOSITE:		radioComposite.setEnabled(true);break;			
			}	
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		return nextPage;
	}
}
