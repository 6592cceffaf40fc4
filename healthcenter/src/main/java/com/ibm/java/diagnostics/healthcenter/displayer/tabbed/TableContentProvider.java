package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Provides a framework for a table content provider that ensures
 * that it will always return a valid object.
 */
public abstract class TableContentProvider implements IStructuredContentProvider {

	/**
	 * Callers never receive null, only an empty array, so they can index and take the length
	 * without checks.
	 */
	public final Object[] getElements(Object object) {
		Object[] elements = internalGetElements(object);
		if(elements == null){
			/*
			 * Need to return something ....
			 */
			elements = new Object[0];
		}
		return elements;
	}
	
	abstract protected Object[] internalGetElements(Object object);

}
