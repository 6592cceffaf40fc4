/*
 * Turns a subclass's fixed names into ID objects: getIDs asks getNames for the names and passes
 * each to instantiateID, so a subclass chooses both the names and the concrete ID type.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;

import java.util.ArrayList;
import java.util.List;

public abstract class DataIDRegistry extends GCAndMemoryVisualizerExtensionRegistry
{

	private static final String ID = "com.ibm.java.diagnostics.visualizer.defaultidtodisplay"; //$NON-NLS-1$

	protected String getExtensionPointID()
	{
		return ID;
	}

	/**
	 * Returns the string that represents the type of id managed by this registry
	 */
	protected abstract String getTypeName();

	protected abstract ID instantiateID(String name);

	public List<ID> getIDs()
	{
		String[] names = getNames();

		// A new list per call, in getNames order; duplicate names are kept, not merged.
		List<ID> set = new ArrayList<ID>();

		for (String name : names)
		{
			ID id = instantiateID(name);
			set.add(id);
		}
		return set;
	}

}
