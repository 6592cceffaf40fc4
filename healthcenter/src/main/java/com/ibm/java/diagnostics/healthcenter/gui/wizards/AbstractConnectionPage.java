package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Template for all the pages in the Connection wizard. 
 */
public abstract class AbstractConnectionPage extends WizardPage {
	
	/**
	 * Constructor to create a page
	 */
	protected AbstractConnectionPage(String pageName) {
		// Gives the page only a name; a title and image can be set later by the subclass.
		super(pageName);
	}

	/**
	 * Constructor to create a page
	 */	
	public AbstractConnectionPage(String pageName, String title, ImageDescriptor titleImage) {
		// Passes the title and title image straight to the JFace page so they appear in the wizard
		// banner.
		super(pageName, title, titleImage);
	}

	/**
	 * Provide a description about the page
	 */
	public abstract String getDescription();
	
	/**
	 * Add other pages to the wizard after this page
	 * 
	 * @param wizard the wizard to add pages to
	 */
	public abstract void addPages(Wizard wizard);

}
