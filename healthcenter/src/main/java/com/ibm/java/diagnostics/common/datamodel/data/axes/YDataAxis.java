/*
 * Y-side data axis whose bounds can be cleared and which accepts added unit converters, possibly
 * throwing JavaDiagnosticsException.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;

public interface YDataAxis extends DataAxis {

	public void clearMinimumBound();

	public void clearMaximumBound();

	public void addUnitConverter(UnitConverter unitConverter) throws JavaDiagnosticsException;
}
