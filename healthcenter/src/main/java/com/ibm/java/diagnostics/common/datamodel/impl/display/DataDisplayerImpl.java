package com.ibm.java.diagnostics.common.datamodel.impl.display;

import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;

/**
 * Base implementation of a DataDisplayer with some useful common functionality.
 * 
 */
public abstract class DataDisplayerImpl implements DataDisplayer {
	
	/**
	 * The default method name when displaying
	 */
	protected static final String DISPLAY_METHOD = "display"; //$NON-NLS-1$
	
	/**
	 * The default method name when saving
	 */
	protected static final String SAVE_METHOD = "save"; //$NON-NLS-1$
	
	/**
	 * Constant for the classname to save having to call it in all the trace commands
	 */
	protected final String className = getClass().getName();
	
	/**
	 * Checks if the provided string has the required file extension and if not add it
	 * 
	 * @param baseName the file name to be checked
	 * @param extension the required file extension
	 * @return the original baseName if it had the right extension or the baseName with the extension added afterwards
	 */
	protected String addFileExtension(String baseName, String extension)
	{	
	    // The match is case-sensitive, so "report.HTML" with ".html" becomes "report.HTML.html".
	    // An empty extension always matches and returns baseName unchanged. A null baseName throws
	    // NullPointerException.
	    if(baseName.endsWith(extension)) {
	    	return baseName;
	    } else {
	    	return baseName + extension;
	    }	
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String[] getFileSaveExtensions() {
		// Null, not an empty array, means no save extensions, so callers must check for null.
		// Subclasses that can save override this.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isSaveAsDirectory() {
		// By default a save targets a single file rather than a directory.
		return false;
	}
}
