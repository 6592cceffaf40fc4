/*
 * Turns numeric garbage collection scope codes into region names and back for an axis, leaving the
 * numbers themselves unchanged. The nursery code gets its own localized name here, and every other
 * value is rounded and named by GCType. parseUnconverted asks GCType for the code of a name.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCType;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;

public class GCScopeUnitConverter extends EnumerationUnitConverter {

	public final static String BASEUNITS = Messages.getString("VGCAxes.scopecode"); //$NON-NLS-1$
	public final static String LABEL = Messages.getString("VGCAxes.gc.scope"); //$NON-NLS-1$
	public final static String UNITS = Messages.getString("GCScopeUnitConverter.region"); //$NON-NLS-1$

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS);

	private static final String NURSERY = Messages.getString("GCScopeUnitConverter.nursery"); //$NON-NLS-1$

	@Override
	public String unconvertedFormat(double number) {
		// The exact comparison runs before any rounding, so only a value equal to
		// GCType.NURSERY_INT takes this branch. A value 0.2 away from it falls through to GCType's
		// name for the rounded code.
		if (number == GCType.NURSERY_INT) {
			return NURSERY;
		}
		return GCType.intToName((int) Math.round(number));
	}

	@Override
	public double parseUnconverted(String region) {
		return GCType.nameToInt(region);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}
}
