package com.ibm.java.diagnostics.visualizer.impl.data.ids;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;

/**
 * The default IDImpl implementation used by the visualizer
 */
public abstract class IDImpl implements ID
{
	
	/**
	 * The whole identity of an ID: hashCode, equals, toString and compareTo all read only this
	 * field.
	 */
	protected String string;
	
	/**
	 * The string is stored as given. A null string makes hashCode, equals and toString fail later,
	 * not here.
	 */
	protected IDImpl(String string)
	{	
		this.string = string;
	}
	
	/**
	 * Returns the kind of this data id
	 */
	protected abstract String getKind();
	
	/**
	 * @see Object#hashCode()
	 */
	public int hashCode()
	{
		// Consistent with equals, which also looks only at the string.
		return string.hashCode();
	}
	
	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		
		// The kind is not part of equality. A TupleIDImpl and a StructuredIDImpl with the same
		// string are equal and collide in hash-based collections. Only an AggregateIDImpl differs,
		// because of its prefix.
		if(obj instanceof IDImpl)
		{
			return this.string.equals(((IDImpl)obj).string);
		}
		
		return false;
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		return string;
	}
	
	/** 
	 * @see ID#compareTo(Object)
	 */
	public int compareTo(Object id)
	{
		// Compares against the argument's toString(), so any object is accepted. A null argument
		// throws NullPointerException.
		return toString().compareTo(id.toString());
	}

}
