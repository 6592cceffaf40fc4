/*
 * Maps numeric GC action codes on a chart axis to their names and back, using GCActions in both
 * directions. The conversion itself is the identity inherited from EnumerationUnitConverter, so
 * only formatting and parsing differ.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCActions;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;

public class ActionUnitConverter extends EnumerationUnitConverter
{

	public static final String BASEUNITS = Messages.getString("VGCAxes.actioncode");//$NON-NLS-1$
	public static final String LABEL = Messages.getString("VGCAxes.action");//$NON-NLS-1$
	public static final String UNITS = Messages.getString("ActionUnitConverter.description");//$NON-NLS-1$
	
	/**
	 * Built once and shared by every instance, since its labels are fixed resource strings.
	 */
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS);

	@Override
	public String unconvertedFormat(double number) {
		return GCActions.intToName((int) Math.round(number));
	}
	
	@Override
	public double parseUnconverted(String region) {
		return GCActions.nameToInt(region);
	}

	@Override
	public UnitConverterDefinition getDefinition()
	{
		return definition;
	}

}
