/*
 * Describes a method by a unique ID, as a String or a long, and a flag for whether its name is
 * known. It offers several renderings of the name.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

public interface Method {

	public String getName();

	public String getUniqueId();

	public String getName(int limit);

	public String getMethodName();

	public long getUniqueIdAsNumber();

	public boolean isNameKnown();

	public String getName(boolean showPackageName, boolean showClassName, boolean showParameters);

	public String getShortName();
}
