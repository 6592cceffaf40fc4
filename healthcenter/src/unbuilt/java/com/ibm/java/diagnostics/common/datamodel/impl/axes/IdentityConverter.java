/*
 * A linear converter that returns numbers unchanged in both directions and ignores any offset. Its
 * definition uses one string as both base and displayed unit.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;

public class IdentityConverter extends AbstractUnitConverter implements LinearUnitConverter 
{
	/**
	 * Resolved once when the class loads; toString always returns this text.
	 */
	private static final String NORMALISATION_UNSUPPORTED_STRING = Messages.getString("IdentityConverter.description.with.normalisation.unsupported"); //$NON-NLS-1$
	private UnitConverterDefinition definition;
	
	public IdentityConverter(String label, String units) 
	{
		// Base unit and unit name are the same string, so DataAxisImpl can key this converter by
		// its base unit.
		definition = new UnitConverterDefinitionImpl(units, label, units); 			
	}
	
	/**
	 * Left empty, so the offset DataAxisImpl pushes to every converter has no effect here.
	 */
	public void setOffset(double offset) 
	{
		// do nothing with offset
	}
	
	public double convert(double number, int sequenceNumber) 
	{
		return convert(number);
	}
	
	public double reverseConvert(double number) 
	{
		return number;
	}

	public double convert(double number) 
	{
		return number;
	}

	public String unconvertedFormat(double number)
	{
		return NumberFormatter.prettyString(number);
	}

	public String unconvertedFormat(double number, int digits)
	{
		return NumberFormatter.prettyString(number, digits);
	}
	
	public UnitConverterDefinition getDefinition() 
	{
		return definition;
	}
	
	public String toString() {		
		return NORMALISATION_UNSUPPORTED_STRING;
	}
}
