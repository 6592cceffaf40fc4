/*
 * Describes an axis: label, settable current units, the set of possible units, and an int type.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;
import java.util.Set;

public interface Axis {

	public String getLabel();

	public String getUnits();

	public int getType();

	public Set<String> getPossibleUnits();

	public void setUnits(String units);
}
