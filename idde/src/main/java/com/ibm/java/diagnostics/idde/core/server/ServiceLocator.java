/*
 * Creates an instance of a class named at run time, cast to T, through one of two class loaders
 * chosen on each call by a system property. Without the property it uses this class's own loader.
 * With it, it builds a local-priority loader over that URL and passes the loader's filter
 * decisions to applyFilter, so subclasses can change them. Every failure is logged as a warning
 * and returned as null.
 */
package com.ibm.java.diagnostics.idde.core.server;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServer;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.LocalPriorityClassloader;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceLocator<T> {
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
    
    public T getInstance(String className) {
    	
		String localPriorityBase = System.getProperty("com.ibm.java.diagnostics.idde.localPriorityBase");
		
		if (localPriorityBase == null) {
			return getDefaultInstance(className);
		}
		return getLocalPriorityInstance(localPriorityBase, className);
    }

    private T getDefaultInstance(String className) {
    	try {
    		ClassLoader cl = ServiceLocator.class.getClassLoader();
    		Class<?> clazz = cl.loadClass(className);
    		// The cast is unchecked, so a class of the wrong type fails only where the caller uses
    		// the result. newInstance needs an accessible no-argument constructor.
    		return (T)clazz.newInstance();
    	} catch (Exception e) {
    		logger.log(Level.WARNING, MessageTypeServer.ERROR_CLASSLOADER_CREATE.getMessage(), e);
    		return null;
    	}
	}

	private T getLocalPriorityInstance(String localPriorityBase, String className) {
		logger.info(MessageTypeServer.LOCAL_PRIORITY_CLASSLOADER.getMessage(localPriorityBase));

		try {
			URL urls[] = { new URL(localPriorityBase) };

			LocalPriorityClassloader lpc = new LocalPriorityClassloader(urls, ServiceLocator.class.getClassLoader()) {
				
				@Override
				protected boolean filter(String name) {
					return ServiceLocator.this.applyFilter(name);
				}
			};
			
			Class<?> clazz = lpc.loadClass(className);
			return (T)clazz.newInstance();
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeServer.ERROR_CLASSLOADER_CREATE.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Override this to filter loaded local classes
	 */
	protected boolean applyFilter(String name) {
	    return true;
	}
}
