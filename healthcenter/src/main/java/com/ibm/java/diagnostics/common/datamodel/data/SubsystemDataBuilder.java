package com.ibm.java.diagnostics.common.datamodel.data;
import java.util.Collection;

/**
 * The setStatus, data and value methods here repeat the signatures of the inherited interfaces, so
 * each is the same method.
 */
public interface SubsystemDataBuilder extends SubsystemData, StringDataBuilder {

	/**
	 * Label of the configuration data, alone or after a subsystem label: the class histogram's
	 * configuration is looked up as "ClassHistogramSource configuration".
	 */
	public static final String CONFIGURATION = "Source configuration"; //$NON-NLS-1$

	/**
	 * Takes a ControllableDataBuilder, but getControllableData returns the entries only as
	 * ControlledData, the read-only view.
	 */
	public void addControllableData(ControllableDataBuilder data);

	public void setStatus(Status status);

	public void clearValue();

	public void addValue(String value);

	public void addData(DataBuilder data);

	public void removeData(String nodeId);

	public DataBuilder getData(String nodeId);

	public DataBuilder[] getChildren();

	public Collection<ControlledData> getControllableData();
}
