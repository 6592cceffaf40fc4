/*
 * Maps numeric collection reason codes to names for display and back again through GCReasons. It
 * relies on EnumerationUnitConverter for the identity conversion and formatting rules.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCReasons;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;

public class GCReasonUnitConverter extends EnumerationUnitConverter {
	
	public static final String BASEUNITS = Messages.getString("VGCAxes.reasoncode");//$NON-NLS-1$
	public static final String LABEL = Messages.getString("VGCAxes.gc.type");//$NON-NLS-1$
	public static final String UNITS = Messages.getString("GCReasonUnitConverter.collection.type");//$NON-NLS-1$
	/**
	 * One definition, built from fixed resource strings and shared by all instances.
	 */
	private final static UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS);

	@Override
	public String unconvertedFormat(double number) {
		// Rounds before the lookup, so 1.4 is named as code 1.
		return GCReasons.intToName((int) Math.round(number));
	}
	
	@Override
	public double parseUnconverted(String region) {
		// The reverse of the lookup above. Whatever GCReasons.nameToInt returns for a name is
		// passed back as a double.
		return GCReasons.nameToInt(region);
	}

	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
