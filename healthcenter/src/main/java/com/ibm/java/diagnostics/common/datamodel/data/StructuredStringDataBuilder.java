/*
 * Builds string data in four categories, each with an add method and a getter returning a String
 * array: problems, warnings, good things and informations. The overall Status can also be set
 * directly.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface StructuredStringDataBuilder extends StructuredStringData, StringDataBuilder {

	public void addWarning(String warning);

	public String[] getProblems();

	public String[] getWarnings();

	public String[] getGoodThings();

	public String[] getInformations();

	public boolean hasChildren();

	public void addInformation(String comment);

	public void addGoodThing(String comment);

	public void addProblem(String problem);

	public boolean isEmpty();

	public Status getStatus();

	public void setStatus(Status status);
}
