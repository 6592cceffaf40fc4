/*
 * An immutable description of one method; the constructor sets all six fields and there are no
 * setters. The id is given twice, once as a string and once as a number. Nothing here derives one
 * form from the other or checks that they agree.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

/**
 * A method seen in a profiling sample.
 */
public class ProfilingMethodImpl {

	private String uniqueId;
	private long uniqueIdAsNumber;
	private boolean nameKnown;
	private String fullName;
	private String shortName;
	private String methodName;

	/**
	 * The three name strings are positional arguments of the same type, so their order at each
	 * call site decides which getter returns which value.
	 */
	public ProfilingMethodImpl(String uniqueId, long uniqueIdAsNumber, boolean nameKnown, String fullName, String shortName, String methodName) {
		this.uniqueId = uniqueId;
		this.uniqueIdAsNumber = uniqueIdAsNumber;
		this.nameKnown = nameKnown;
		this.fullName = fullName;
		this.shortName = shortName;
		this.methodName = methodName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public long getUniqueIdAsNumber() {
		return uniqueIdAsNumber;
	}

	public boolean isNameKnown() {
		return nameKnown;
	}

	public String getFullName() {
		return fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getMethodName() {
		return methodName;
	}
}
