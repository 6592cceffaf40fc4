/*
 * Extends ControlledData with setters for the flag that isEnabled reports: enable, disable and
 * setEnabled.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface ControllableData extends ControlledData {

	public void enable();

	public void disable();

	public void setEnabled(boolean isEnabled);

	public boolean isEnabled();
}
