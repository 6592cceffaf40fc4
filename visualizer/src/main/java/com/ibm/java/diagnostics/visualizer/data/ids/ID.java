package com.ibm.java.diagnostics.visualizer.data.ids;

/**
 * IDs should be equal to any other ID object with the same getID()
 * value.
 * 
 * IDs should also override hashCode() so that any two IDs with the 
 * same getID() value return the same hashCode.
 *
 */
public interface ID extends Comparable{
	
}
