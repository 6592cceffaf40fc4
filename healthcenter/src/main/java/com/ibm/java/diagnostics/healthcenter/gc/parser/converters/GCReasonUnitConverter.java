/*
 * Turns numeric garbage collection reason codes into names and back for an axis. The numbers
 * themselves pass through unchanged, since the inherited convert returns its input. Formatting
 * rounds to the nearest int before the lookup, so 2.4 and 1.6 both name code 2. parseUnconverted
 * asks GCReasons for the code of a name.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCReasons;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;

public class GCReasonUnitConverter extends EnumerationUnitConverter {

	public final static String BASEUNITS = Messages.getString("VGCAxes.reasoncode"); //$NON-NLS-1$
	public final static String LABEL = Messages.getString("VGCAxes.gc.type"); //$NON-NLS-1$
	public final static String UNITS = Messages.getString("GCReasonUnitConverter.collection.type"); //$NON-NLS-1$

	/**
	 * The arguments are base units, label and units, in that order, taken from the localized
	 * strings above.
	 */
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS);

	@Override
	public String unconvertedFormat(double number) {
		return GCReasons.intToName((int) Math.round(number));
	}

	@Override
	public double parseUnconverted(String region) {
		return GCReasons.nameToInt(region);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
