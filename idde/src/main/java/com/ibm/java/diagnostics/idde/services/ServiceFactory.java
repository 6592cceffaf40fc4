/*
 * An Eclipse service factory that hands out one static ServiceManager for IDDRService requests.
 * Its static initializer registers a session listener, so each new LocalHTTPAdapter session gets a
 * hostname verifier and a trust-manager listener that ask the user, the latter bound to that
 * session's URL.
 */
package com.ibm.java.diagnostics.idde.services;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionListener;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.LocalHTTPAdapter;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;

import java.net.URL;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class ServiceFactory extends AbstractServiceFactory {
	
	private static final ServiceManager mgr = new ServiceManager();
	static {
		mgr.registerSessionListener(new IDDRSessionListener() {
			@Override
			public void newSession(URL url, IDDRSession session) {
				// Sessions of other types are left unchanged.
				if(session instanceof LocalHTTPAdapter) {
					LocalHTTPAdapter adapter = (LocalHTTPAdapter)session;
					adapter.setHostVerifier(new RCPHostNameVerifier());
					adapter.setTrustManagerListener(new RCPTrustManagerListener(url));
				}
			}
		});
	}

	
	@SuppressWarnings("unchecked")
	public Object create(Class serviceInterface, IServiceLocator parentLocator,
			IServiceLocator locator) {
		
		// Matches when the requested type is IDDRService or any supertype of it, such as Object;
		// every such request gets the same shared manager, and any other type gets null.
		if(serviceInterface.isAssignableFrom(IDDRService.class)) {
			return mgr;
		}
		else {
			return null;
		}
	}
}
