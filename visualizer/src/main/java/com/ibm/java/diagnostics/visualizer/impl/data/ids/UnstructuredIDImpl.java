package com.ibm.java.diagnostics.visualizer.impl.data.ids;

/**
 * An UnstructuredIDImpl instance represents the ID of an unstructured data
 */
public class UnstructuredIDImpl extends IDImpl
{

	/**
	 * Returned by getKind only. It is not part of the ID string or of equality.
	 */
	protected static final String KIND = "Unstructured";

	public UnstructuredIDImpl(String string)
	{
		// The name is stored unchanged, so it equals any other ID type built from the same string.
		super(string);
	}

	/**
	 * Returns the kind of this data id
	 */
	protected String getKind()
	{
		return KIND;
	}

}
