package com.ibm.java.diagnostics.common.datamodel.data;

public interface StringDataBuilder extends StringData, DataBuilder {

	public void setConnectionNotified(boolean b);

	public void destroyConnection();

	public void outputMessage(String name, String command, String... params);

	public void addValue(String value);

	public void setStatus(Status status);
}
