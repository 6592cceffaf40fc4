/*
 * Turns numeric garbage collection action codes into names and back for an axis. The numbers
 * themselves pass through unchanged, because the inherited convert returns its input. A value is
 * rounded to the nearest int before GCActions names it, so 3.4 is shown as the name for 3.
 * parseUnconverted asks GCActions for the code of a name.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCActions;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;

public class ActionUnitConverter extends EnumerationUnitConverter {

	public final static String BASEUNITS = Messages.getString("VGCAxes.actioncode"); //$NON-NLS-1$
	public final static String LABEL = Messages.getString("VGCAxes.action"); //$NON-NLS-1$
	public final static String UNITS = Messages.getString("ActionUnitConverter.description"); //$NON-NLS-1$

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS);

	@Override
	public String unconvertedFormat(double number) {
		return GCActions.intToName((int) Math.round(number));
	}

	@Override
	public double parseUnconverted(String region) {
		return GCActions.nameToInt(region);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
