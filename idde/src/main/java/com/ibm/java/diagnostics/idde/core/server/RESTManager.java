/*
 * Dispatches each REST request to whichever of two processors, a plugin manager and a session
 * manager, first reports it can handle the request, and passes shutdown on to both. The processors
 * are kept in a HashSet, so the order they are asked in is not fixed. This matters only if both
 * accept the same request.
 */
package com.ibm.java.diagnostics.idde.core.server;

import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServer;
import com.ibm.java.diagnostics.idde.core.server.plugins.PluginManager;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.IRESTProcessor;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.SessionManager;

import java.util.HashSet;
import java.util.Set;

public class RESTManager implements IRESTProcessor {

	public RESTManager() {
		// Field initialisers have already run by this point, so both managers are non-null when
		// added.
		processors.add(pluginManager);
		processors.add(sessionManager);	
	}
	
	PluginManager pluginManager = new PluginManager();
	SessionManager sessionManager = SessionManager.getManager();
	
	private final Set<IRESTProcessor> processors = new HashSet<IRESTProcessor>();
	

	@Override
	public OpResult executeREST(Request request) {
		
		for(IRESTProcessor processor : processors) {
			if(processor.canHandleRequest(request)) {
				return processor.executeREST(request);
			}
		}
		
		// Reached when no processor accepts the request. The request fills the {0} argument of the
		// message.
		return new OpResult(MessageTypeServer.ERROR_NO_PROCESSOR.getMessage(request), OpResult.ResultType.ERROR_UNRECOGNISED_CMD);
	}
	
	public void addToPluginSearchPath(String path) {
		// A static call, so it is not tied to this instance's pluginManager field.
		PluginManager.addToPluginSearchPath(path);
	}

	public boolean canHandleRequest(Request request) {
		
		for(IRESTProcessor processor : processors) {
			if(processor.canHandleRequest(request)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void shutdown() {
		
		for(IRESTProcessor processor : processors) {
			processor.shutdown();
		}
		
	}

}
