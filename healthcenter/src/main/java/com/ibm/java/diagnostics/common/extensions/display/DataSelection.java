package com.ibm.java.diagnostics.common.extensions.display;

import com.ibm.java.diagnostics.common.datamodel.data.Data;

import org.eclipse.jface.viewers.ISelection;

/**
 * This class is a helper to provide selection capability to the common interface when a Data is selected.
 * This class could probably be improved to take into account some of the more data specific properties
 * In Data.
 *
 */
public class DataSelection implements ISelection 
{

	/**
	 * Set only in the constructor, so this selection always refers to the same Data object.
	 */
	private Data data;

	/**
	 * Create a new DataSelection object
	 * @param data The Data that has been selected
	 */
	public DataSelection(Data data)
	{
		this.data = data;
	}

	/**
	 * Get the Data that has been selected
	 * @return The Data that has been selected
	 */
	public Data getData()
	{
		return data;
	}

	@Override
	public boolean isEmpty() 
	{
			// Empty only when no Data was given. A non-null Data counts as selected, whatever it
			// holds.
			if(data == null) return true;
			return false;
	}
}
