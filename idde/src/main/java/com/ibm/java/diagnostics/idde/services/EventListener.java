package com.ibm.java.diagnostics.idde.services;

import org.eclipse.core.resources.IResource;

public interface EventListener 
{
	/**
	 * Called once for each ContextEvent, with the event's id, resource and selection flag.
	 */
	public void selectContext(int[] context, IResource resource, boolean select);

	/**
	 * Adds this listener to the event service.
	 */
	public void registerWithServices();

}
