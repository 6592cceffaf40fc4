package com.ibm.java.diagnostics.visualizer.impl.data.ids;

/**
 * A StructuredIDImpl instance represents the ID of an structured data
 */
public class StructuredIDImpl extends IDImpl
{

	/**
	 * The kind is never prepended to the ID string, so it does not affect equality.
	 */
	protected static final String KIND = "Structured";

	public StructuredIDImpl(String string)
	{
		// The name is passed through unchanged, with no kind prefix or timestamp as in
		// AggregateIDImpl.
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
