package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Provides a base class for filter implementations to use.
 * 
 */
public abstract class AbstractTableFilter extends ViewerFilter {
	
	private static final String ASTERISK = "*"; //$NON-NLS-1$
	/**
	 * The default ".*" matches any text, so a filter that has never been set keeps every row.
	 */
	protected String filterString = ".*"; //$NON-NLS-1$
	protected int filterNumber = -1;
	protected Pattern matchPattern = Pattern.compile(filterString);
	
	public void setFilterNumber(int filterNumber) {
		this.filterNumber = filterNumber;
	}

	public int getFilterNumber() {
		return filterNumber;
	}

	/**
	 * @return filterString
	 */
	public String getFilterString() {
		return filterString;
	}
	
	/**
	 * Sets the filterString to a supplied string. This will be taken as a matchPattern
	 * by compiling it and using the matcher method to find the filtered strings. A leading "*"
	 * is removed before the pattern is compiled.
	 * 
	 * @param filterString
	 * @throws PatternSyntaxException 
	 */
	public void setFilterString(String filterString) throws PatternSyntaxException {
		// The getter returns the text as typed, including any leading "*". Only the compiled
		// pattern drops it.
		this.filterString = filterString;
		
		// A regex cannot start with "*", so "*foo" would throw. Dropping the first character turns
		// "*foo" into "foo".
		if(filterString.startsWith(ASTERISK)) {
			filterString = filterString.substring(1);
		}
		// If compiling throws, filterString already holds the new text while matchPattern keeps
		// the previous pattern.
		matchPattern = Pattern.compile(filterString);		
	}
}
