package com.ibm.java.diagnostics.common.datamodel.data;
import java.util.Collection;

public interface SubsystemDataBuilder extends SubsystemData, StringDataBuilder {

	public void addControllableData(ControllableDataBuilder data);

	public Collection<ControlledData> getControllableData();

	public void setStatus(Status status);

	public void clearValue();
}
