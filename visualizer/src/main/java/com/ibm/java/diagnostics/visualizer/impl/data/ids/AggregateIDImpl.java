package com.ibm.java.diagnostics.visualizer.impl.data.ids;

import java.util.Date;

/**
 * ID for aggregated data. Each instance is stamped with the creation time in milliseconds, so
 * aggregates built from the same name at different moments get different IDs.
 */
public class AggregateIDImpl extends IDImpl
{

	private static final String KIND = "Aggregate";

	public AggregateIDImpl(String string)
	{
		// The ID string is the kind, then the epoch millis, then the given name. For example, name
		// "heap" at time 1000 gives "Aggregate1000heap". Two instances made in the same
		// millisecond from the same name are equal.
		super(KIND + new Date().getTime() + string);
	}

	/**
	 * Returns the kind of this data id
	 */
	protected String getKind()
	{
		return KIND;
	}	
	
}
