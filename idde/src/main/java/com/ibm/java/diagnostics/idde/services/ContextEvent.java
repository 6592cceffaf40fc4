package com.ibm.java.diagnostics.idde.services;

import org.eclipse.core.resources.IResource;

/**
 * Immutable carrier for one context selection, which IDDEEventService passes to every listener.
 */
public class ContextEvent{
	
	private IResource resource;
	private boolean isAsync;
	/**
	 * The array is stored and returned as the same reference, so a change made by the caller is
	 * seen by the listeners.
	 */
	private int[] id;
	private boolean select;
	
	
	public ContextEvent(int[] id, IResource resource, boolean isAsync, boolean select){
		this.id = id;
		this.isAsync = isAsync;
		this.resource = resource;
		this.select = select;
	}
	
	/**
	 * Returns the resource of the event
	 * 
	 * @return resource
	 */
	public IResource getResource(){
		return this.resource;
	}
	
	/**
	 * Returns the context id of the event
	 * 
	 * @return
	 */
	public int[] getId(){
		return this.id;
	}
	
	
	/**
	 * Returns true if the event was triggered by an
	 * asynchronous query
	 * 
	 * @return
	 */
	public boolean isAsync(){
		return this.isAsync;
	}
	public boolean getSelection() {
		return select;
	}

}
