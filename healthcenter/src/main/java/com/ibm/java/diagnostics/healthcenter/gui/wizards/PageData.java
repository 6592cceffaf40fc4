package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Connection wizard support class which holds a start and end value, a wizard page
 * and a connection type.
 */
public class PageData {

	/**
	 * Plain value holder; start and end are stored as given, and no ordering between them is
	 * checked.
	 */
	private int start;
	private int end;
	private WizardPage page;
	private String type;
	
	public PageData(int start, int end, WizardPage page, String type) {
		this.start = start;
		this.end = end;
		this.page = page;
		this.type = type;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public WizardPage getPage() {
		return page;
	}

	public String getConnectionType() {
		return type;
	}

}
