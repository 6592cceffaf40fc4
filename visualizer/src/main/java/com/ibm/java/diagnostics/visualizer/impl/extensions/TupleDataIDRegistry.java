/*
 * Supplies the tuple-data IDs. The base registry's getIDs wraps each fixed label name here in a
 * TupleIDImpl, and getInstance creates one shared registry on first use.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.TupleIDImpl;

public class TupleDataIDRegistry extends DataIDRegistry
{

	private static final String TUPLE = "tuple";
	private static TupleDataIDRegistry registry = null;

	public static TupleDataIDRegistry getInstance()
	{
		if (registry == null)
		{
			registry = new TupleDataIDRegistry();
		}
		return registry;
	}

	protected String getTypeName()
	{
		return TUPLE;
	}

	protected ID instantiateID(String name)
	{
		return new TupleIDImpl(name);
	}

	public String[] getNames()
	{

		// The order here is the order of getIDs's list, and each name is kept exactly as written,
		// dots included.
		String[] tupleIDs = new String[]
		{ 
			"VGCLabels.flat.heap.size",
			"VGCLabels.live.normal.heap.after.gc",
			"VGCLabels.jvm.restarts",
			"WRTLabels.gc.activity",
			"WRTLabels.free.heap.cycles",
			"NativeMemoryLabels.inuse",
			"NativeMemoryLabels.reserved"
		};
		return tupleIDs;
	}
	

}
