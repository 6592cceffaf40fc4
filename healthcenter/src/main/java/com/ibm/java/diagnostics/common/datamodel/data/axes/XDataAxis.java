/*
 * X-side data axis with extra state: a long seed, and a current x and sequence UID that can be
 * rolled forward or backward. It also has a nesting flag with a reset, and accepts added unit
 * converters. Adding a converter may throw JavaDiagnosticsException, which AxisUtil catches and
 * logs.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;

public interface XDataAxis extends DataAxis {

	public Axis getAxis();

	public long getSeed();

	public void setSeed(long axisSeed);

	public void clearMinimumBound();

	public void clearMaximumBound();

	public void setX(double x);

	public double getX();

	public int getSequenceUID();

	public void rollXBackwards();

	public void rollXForward();

	public boolean isNested();

	public void resetNesting();

	public void addUnitConverter(UnitConverter unitConverter) throws JavaDiagnosticsException;

	public void setMinimumBound(DataPoint value);

	public void setMaximumBound(DataPoint value);

	public DataPoint getMaximumBound();

	public DataPoint getMinimumBound();
}
