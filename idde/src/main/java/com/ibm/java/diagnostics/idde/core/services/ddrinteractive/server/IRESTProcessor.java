package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server;

/**
 * @interface
 * 
 * This is the interface that IDDE DDR Interactive uses to communicate with other classes that
 * process REST requests
 */
public interface IRESTProcessor {
	
	/**
	 * Each request is passed only to a processor whose canHandleRequest returned true for it.
	 */
	public OpResult executeREST(Request request);
	public boolean canHandleRequest(Request request);   
	public void shutdown();

}
