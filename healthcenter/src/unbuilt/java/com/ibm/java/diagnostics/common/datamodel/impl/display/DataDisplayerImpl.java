package com.ibm.java.diagnostics.common.datamodel.impl.display;

import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;

/**
 * Abstract implementation of the DataDisplayer SPI. Provides common help to all DataDisplayers.
 */
public abstract class DataDisplayerImpl implements DataDisplayer {
	protected static final String SAVE_METHOD = "save"; //$NON-NLS-1$
	protected static final String DISPLAY_METHOD = "display"; //$NON-NLS-1$
	/**
	 * Holds the runtime subclass name, not DataDisplayerImpl.
	 */
	protected final String className = this.getClass().getName();

	/**
	 * Utility method to add a particular file extension to the end of a name if it hasn't already been added.
	 * @param name the file name
	 * @param ext the file extension
	 * @return the new file name, with the file extension added.
	 */
	protected String addFileExtension(String name, String ext) {
		// The comparison is case-sensitive. ("a.CSV", ".csv") gives "a.CSV.csv", and ("report",
		// "csv") gives "reportcsv", so ext needs its dot.
		if (name.endsWith(ext)) {
			return name;
		} else {
			return name + ext;
		}
	}

	public String[] getFileSaveExtensions() {
		return null;
	}
	
	public boolean isSaveAsDirectory(){
		return false;
	}
}
