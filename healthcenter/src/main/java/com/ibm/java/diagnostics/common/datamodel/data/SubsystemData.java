/*
 * StringData that also gives a perspective ID and a collection of ControlledData items.
 */
package com.ibm.java.diagnostics.common.datamodel.data;
import java.util.Collection;

public interface SubsystemData extends StringData {

	public String getPerspectiveID();

	public Collection<ControlledData> getControllableData();
}
