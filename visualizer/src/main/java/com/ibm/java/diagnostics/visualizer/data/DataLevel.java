/*
 * Type-safe enumeration of the two levels at which data is stored, data set and variant, each
 * printing its localised name.
 */
package com.ibm.java.diagnostics.visualizer.data;

import com.ibm.java.diagnostics.visualizer.util.Messages;

public class DataLevel {

	public static final DataLevel DATASET = new DataLevel(Messages.getString("DataLevel.DataSet")); //$NON-NLS-1$
	public static final DataLevel VARIANT = new DataLevel(Messages.getString("DataLevel.Variant")); //$NON-NLS-1$
	
	private String level;
	
	/**
	 * The private constructor keeps the two constants as the only instances.
	 */
	private DataLevel(String level) {
		this.level = level;
	}
	
	public String toString() {
		return level;
	}
	
}
