package com.ibm.java.diagnostics.common.datamodel.data;

public interface StructuredStringDataBuilder extends StructuredStringData, StringDataBuilder {

	public void addWarning(String warning);

	public String[] getProblems();

	public String[] getWarnings();

	public String[] getGoodThings();

	public String[] getInformations();

	public void addGoodThing(String comment);

	public void addProblem(String problem);

	public void addInformation(String comment);

	public Status getStatus();

	public boolean isEmpty();

	public void setStatus(Status status);
}
