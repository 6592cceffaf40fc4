/*
 * A linear converter that subtracts a normalisation offset from each number and adds it back on
 * reverse conversion. Its definition can show different display units from the base units it
 * converts from.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;

import java.text.MessageFormat;

public class NormalisingIdentityConverter extends AbstractUnitConverter implements LinearUnitConverter 
{
	private static final String NORMALISING_IDENTITY_CONVERTER_WITH_OFFSET = Messages.getString("NormalisingIdentityConverter.identityconverter.with.offset"); //$NON-NLS-1$
	private UnitConverterDefinition definition;
	/**
	 * Both constructors end in the three-argument one, which sets this to 0, so conversion is the
	 * identity until setOffset is called.
	 */
	private double normalisationOffset = Double.MAX_VALUE;
	
	public NormalisingIdentityConverter(String label, String units) 
	{
		this(label, units, units);
	}
	
	public NormalisingIdentityConverter(String label, String units, String normalisedUnits) 
	{
		// The base unit is units, while the displayed unit name is normalisedUnits.
		definition = new UnitConverterDefinitionImpl(units, label, normalisedUnits); 
		normalisationOffset = 0;
	}
	
	public void setOffset(double offset) 
	{
		// DataAxisImpl supplies its rawOffset here, which is Double.MAX_VALUE until a
		// normalisation value has been recorded. For example, an offset of 1000 converts 1250 to
		// 250, and reverseConvert turns 250 back into 1250.
		normalisationOffset = offset;
	}
	
	public double convert(double number, int sequenceNumber) 
	{
		return convert(number);
	}

	public double reverseConvert(double number) 
	{
		return (number + normalisationOffset);
	}
	
	public double convert(double number) 
	{
		return (number - normalisationOffset) ;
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
		// The current offset is inserted into the localized pattern as a Double.
		return MessageFormat.format(NORMALISING_IDENTITY_CONVERTER_WITH_OFFSET, Double.valueOf(normalisationOffset)); 
	}
}
