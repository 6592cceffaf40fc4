/*
 * Supplies the unstructured-data IDs. The base registry's getIDs turns each of the two fixed names
 * into an UnstructuredIDImpl, and getInstance creates one registry lazily and shares it.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.UnstructuredIDImpl;

public class UnstructuredDataIDRegistry extends DataIDRegistry
{

	private static final String UNSTRUCTURED = "unstructured";

	private static UnstructuredDataIDRegistry registry = null;

	public static UnstructuredDataIDRegistry getInstance()
	{
		if (registry == null)
		{
			registry = new UnstructuredDataIDRegistry();
		}
		return registry;
	}

	protected String getTypeName()
	{
		return UNSTRUCTURED;
	}

	protected ID instantiateID(String name)
	{
		return new UnstructuredIDImpl(name);
	}

	public String[] getNames()
	{
		// A fresh array is built on each call, so callers never share it.
		return new String[]
		{
			"tuning.recommendation",
			"native.tuning.recommendation"
		};
	}
}
