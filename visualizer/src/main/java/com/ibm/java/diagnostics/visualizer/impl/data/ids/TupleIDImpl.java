package com.ibm.java.diagnostics.visualizer.impl.data.ids;

/**
 * A TupleIDImpl instance represents the ID of an tuple data
 */
public class TupleIDImpl extends IDImpl
{

	/**
	 * Returned by getKind only. The string passed to the constructor is the full ID.
	 */
	protected static final String KIND = "Tuple";

	public TupleIDImpl(String string)
	{
		// The name becomes the ID string as is. Equal names give equal IDs, whatever their kind.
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
