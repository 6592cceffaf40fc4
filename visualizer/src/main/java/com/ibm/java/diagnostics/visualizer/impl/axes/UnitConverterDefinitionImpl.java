/*
 * Holds the names and normalisation flag that describe one unit converter, all set once in the
 * constructor with no setters. Equality compares those four values, and the hash is taken from the
 * same label and unit text that toString prints.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;

/**
 * The definition object for a converter
 */
public class UnitConverterDefinitionImpl implements UnitConverterDefinition {

	private static final String CLOSE_PARENTHESIS = ")"; //$NON-NLS-1$
	private static final String OPEN_PARENTHESIS = " ("; //$NON-NLS-1$
	
	
	private final String baseUnitName;
	private final String units;
	private final String label;

	private boolean supportsNormalisation;

	/**
	 * The arguments run base unit, label, units; NormalisingIdentityConverter passes its unit name
	 * as both the base unit and the display unit.
	 */
	public UnitConverterDefinitionImpl(String baseUnitName, String label, String units, boolean supportsNormalisation) {
		this.baseUnitName = baseUnitName;
		this.units = units;
		this.label = label;
		this.supportsNormalisation = supportsNormalisation;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition#getBaseUnitName()
	 */
	public String getBaseUnitName() {
		return baseUnitName;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition#getLabel()
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition#getUnitName()
	 */
	public String getUnitName() {
		return units;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition#supportsNormalisation()
	 */
	public boolean supportsNormalisation() {
		return supportsNormalisation;
	}

	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// For example, label "Heap" and units "MB" give "Heap (MB)"; a null label prints as
		// "null".
		return label + OPEN_PARENTHESIS + units + CLOSE_PARENTHESIS;
	}
	  
	  /**
	   * @see java.lang.Object#equals(java.lang.Object)
	   */
	public boolean equals(Object object) {
		// A null field on this object is not compared, so it matches any value in the other
		// definition, while the normalisation flag is always compared.
		boolean equal = true;
		if(this == object) {
			equal = true;
		} else if(!(object instanceof UnitConverterDefinitionImpl)) {
			equal = false;
		} else {
			UnitConverterDefinitionImpl definition = (UnitConverterDefinitionImpl)object;
			if(baseUnitName != null && !baseUnitName.equals(definition.getBaseUnitName())) {
				equal = false;
			} else if(units != null && !units.equals(definition.getUnitName())) {
				equal = false;
			} else if(label != null && !label.equals(definition.getLabel())) {
				equal = false;
			} else if(supportsNormalisation != definition.supportsNormalisation()) {
				equal = false;
			}
		}
		return equal;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Only the label and unit name feed the hash, so definitions that differ just in base unit
		// or normalisation flag share a hash.
		return toString().hashCode();
	}
	

}
