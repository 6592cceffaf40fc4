/*
 * Supplies the structured-data IDs. The base registry's getIDs wraps each of the two fixed names
 * here in a StructuredIDImpl, and getInstance creates one registry on first use and reuses it.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.StructuredIDImpl;

public class StructuredDataIDRegistry extends DataIDRegistry
{

	private static final String STRUCTURED = "structured";

	private static StructuredDataIDRegistry registry = null;
	
	public static StructuredDataIDRegistry getInstance()
	{
		
		if (registry == null)
		{
			registry = new StructuredDataIDRegistry();
		}
		return registry;
	}

	protected String getTypeName()
	{
		return STRUCTURED;
	}

	protected ID instantiateID(String name)
	{
		return new StructuredIDImpl(name);
	}

	public String[] getNames()
	{

		// Each call returns a new array, and getIDs wraps each entry as written.
		String[] summary =
		{
			"summary",
			"quantum.pause.summary"
		};

		return summary;
	}

}
