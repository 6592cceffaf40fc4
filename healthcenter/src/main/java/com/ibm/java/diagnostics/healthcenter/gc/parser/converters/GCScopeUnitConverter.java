/*
 * Turns numeric collection scope codes into display names and parses names back to codes through
 * GCType, with its own localized label for the nursery scope.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCType;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;

public class GCScopeUnitConverter extends EnumerationUnitConverter
{

	public static final String BASEUNITS = Messages.getString("VGCAxes.scopecode");//$NON-NLS-1$
	public static final String LABEL = Messages.getString("VGCAxes.gc.scope");//$NON-NLS-1$
	public static final String UNITS = Messages.getString("GCScopeUnitConverter.region");//$NON-NLS-1$
	
	private final static UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS);
	
	private static final String NURSERY = Messages.getString("GCScopeUnitConverter.nursery");//$NON-NLS-1$
	
	@Override
	public String unconvertedFormat(double number) {
		if (number == (double) GCType.NURSERY_INT){
			return NURSERY;
		} else {
			return GCType.intToName((int) Math.round(number));
		}		
	}
	
	@Override
	public double parseUnconverted(String region) {
		return GCType.nameToInt(region);
	}

	@Override
	public UnitConverterDefinition getDefinition()
	{
		return definition;
	}

}
