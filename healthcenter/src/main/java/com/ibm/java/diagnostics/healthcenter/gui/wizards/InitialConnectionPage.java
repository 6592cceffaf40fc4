/*
 * Shows the first page of the connection wizard: a line of text plus a link that opens a help
 * topic in the workbench help system. Building the controls also looks up the wizard's "main"
 * page, and the Next button is enabled only if that page exists. Selection and text-change events
 * all go through one handler that clears the wizard's finish flag and refreshes its buttons. The
 * page must already belong to a NewConnectionWizard when controls are built or events arrive,
 * since both call getWizard().
 */
package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Displays the initial wizard page for the connection wizard. 
 */
public class InitialConnectionPage extends WizardPage implements SelectionListener, ModifyListener {
	/**
	 * Help resource path handed to the workbench help system when the link is activated.
	 */
	private static final String URL= "/com.ibm.java.diagnostics.healthcenter.doc/topics/enablingagent.html"; //$NON-NLS-1
	final static String CONNECTION_DIALOG_ICON = "icons/connector_wiz.png";
	final static String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui";
	private static final Logger TRACE = LogFactory.getTrace(InitialConnectionPage.class);
	private static final String DESCRIPTION1 = Messages.getString("InitialConnectionPage.text1");
	private static final String PAGE_DESCRIPTION = Messages.getString("InitialConnectionPage.text2");
	private static final String LINK_TEXT = Messages.getString("InitialConnectionPage.link.text");
	/**
	 * Stays null until createControl runs; canFlipToNextPage reads it to decide whether Next is
	 * enabled.
	 */
	private IWizardPage nextPage = null;
	
	public InitialConnectionPage(String pageName) {
		// The page name is always "initial" whatever is passed in, so the wizard can find this
		// page by that name; the argument becomes the visible title.
		super("initial");
		setTitle(pageName);
		setDescription(PAGE_DESCRIPTION);
		// Catching Throwable means a missing or unloadable icon only logs a warning and the page
		// still opens without an image.
		try {
			ImageDescriptor icon = AbstractUIPlugin
					.imageDescriptorFromPlugin(COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI, CONNECTION_DIALOG_ICON);
			if (icon != null) {
				setImageDescriptor(icon);
			}
		} catch (Throwable e) {
			TRACE.warning(e.toString());
		}
	}

	public void createControl(Composite pageContainer) {
		Composite composite = new Composite(pageContainer, SWT.NONE);
		composite.setData(new GridData());
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		
		GridData gd = new GridData();
		Label descriptionDetails1 = new Label(composite, SWT.NONE);
		descriptionDetails1.setText(DESCRIPTION1);
		descriptionDetails1.setLayoutData(gd);
		
		gd = new GridData();
		// Declared final so the anonymous listener can read the link's href when it is clicked.
		final Hyperlink hyperlink = new Hyperlink(composite, SWT.NONE);
		hyperlink.setText(LINK_TEXT);
		hyperlink.setUnderlined(true);
		hyperlink.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE));
		hyperlink.setLayoutData(gd);
		hyperlink.setHref(URL);
		hyperlink.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Reads the href back from the widget, so it opens whatever setHref last stored.
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(hyperlink.getHref().toString());
			}
		});
		
		//This needs to be set to the next page
		nextPage = this.getWizard().getPage("main");
		
		setControl(composite);
	}

	/**
	 * All three listener callbacks share handleEvent, so any selection or text change has the same
	 * effect.
	 */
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
	 * Get notified of any change events from the entry widgets on the page. The wizard is
	 * marked as not able to finish and its buttons are refreshed.
	 * <p>
	 *  
	 * @param event the change event
	 */
	synchronized private void handleEvent(TypedEvent event) {
		((NewConnectionWizard)getWizard()).setCanFinish(false);
		// Refreshing the buttons makes the container ask canFinish again, which now returns false.
		getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is enabled only when the "main" page was found during createControl.
		if(nextPage != null){
			return true;
		}else{
			return false;
		}
	}
}
