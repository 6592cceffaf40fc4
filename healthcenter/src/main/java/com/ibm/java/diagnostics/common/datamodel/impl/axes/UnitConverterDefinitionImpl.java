/*
 * Holds an immutable description of a unit converter: its base unit name, label and displayed unit
 * name. It renders as "label (units)" and compares field by field.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;

public class UnitConverterDefinitionImpl implements UnitConverterDefinition 
{
	private static final String CLOSE_PARENTHESIS = ")"; //$NON-NLS-1$
	private static final String OPEN_PARENTHESIS = " ("; //$NON-NLS-1$
	private final String baseUnitName;
	private final String units;
	private final String label;
	
	public UnitConverterDefinitionImpl(String baseUnitName, String label, String units)
	{
		this.baseUnitName = baseUnitName;
		this.units = units;
		this.label = label;
	}
	
	public String getBaseUnitName()
	{
		return baseUnitName;
	}

	public String getLabel() 
	{
		return label;
	}

	public String getUnitName()
	{
		return units;
	}
	
	public String toString() {
		return label + OPEN_PARENTHESIS + units + CLOSE_PARENTHESIS;
	}
	
	/**
	 * A null field on this side skips that comparison, so it matches whatever the other definition
	 * holds in that field.
	 */
	public boolean equals(Object object) {
		boolean equal = true;
		if (this == object) {
			equal = true;
		} else if (!(object instanceof UnitConverterDefinitionImpl)) {
			equal = false;
		} else {
			final UnitConverterDefinitionImpl definition = (UnitConverterDefinitionImpl) object;
			if ((baseUnitName != null) 
					&& !baseUnitName.equals(definition.getBaseUnitName())) {
				equal = false;
			} else if ((units != null) && !units.equals(definition.getUnitName())) {
				equal = false;
			} else if ((label != null) && !label.equals(definition.getLabel())) {
				equal = false;
			} 
		}
		return equal;
	}
	
	/**
	 * Hashes the "label (units)" text, so the base unit name never affects the hash.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
}
