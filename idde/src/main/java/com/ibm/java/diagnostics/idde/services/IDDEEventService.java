/*
 * Keeps a thread-safe queue of EventListener objects and forwards each ContextEvent to every one
 * of them. getService finds the registered instance through the workbench's
 * ISourceProviderService, using the class name as the key; that name is also the single source
 * name this provider reports. processEvent runs delivery through SafeRunner, so an exception
 * thrown by a listener is logged at WARNING instead of reaching the caller. The state map starts
 * empty and nothing here adds to it.
 */
package com.ibm.java.diagnostics.idde.services;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/** Source provider that dispatches context events to its listeners */
public class IDDEEventService extends AbstractSourceProvider
{
    protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);

    /**
     * A ConcurrentLinkedQueue lets listeners be added or removed while a dispatch loop iterates,
     * because its iterator is weakly consistent and never throws ConcurrentModificationException.
     */
    private final Queue<EventListener> listeners = new ConcurrentLinkedQueue<EventListener>();

    /**
     * The single source name is the class name, the same key getService uses to look the provider
     * up.
     */
    private final static String sources[] =
    { IDDEEventService.class.getName() };
    
    private final Map<String, Object> state = new TreeMap<String, Object>();

    public IDDEEventService()
    {
    }
    
    /**
     * Add a listener to the service.
     * 
     * @param listener
     *        the listener
     */
    public void addListener(EventListener listener)
    {
        listeners.add(listener);
    }


    /**
     * Remove a listener from the service.
     * 
     * @param listener
     *        the listener
     */
    public void removeListener(EventListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void dispose() {
    	 stopService();
    }
    
    @Override
    public String[] getProvidedSourceNames()
    {
        return sources;
    }

    public static IDDEEventService getService()
    {
        IDDEEventService lservice = null;
        final Object service = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
        if (service != null && service instanceof ISourceProviderService)
        {
            final ISourceProviderService lservice2 = (ISourceProviderService) service;
            final Object pms = lservice2.getSourceProvider(IDDEEventService.class.getName());
            if (pms instanceof IDDEEventService)
            {
                lservice = (IDDEEventService) pms;
            }
            
        }
        // Null when the workbench has no ISourceProviderService or no IDDEEventService is
        // registered under this class name, so callers must check for it.
        return lservice;
    }

    /**
     * Start the event service
     * 
     */
    public void startService()
    {
    	this.startService(false);
    }
    
    
    /**
     * Called when a context event is generated
     * 
     * @param event
     * 
     */
    public void processEvent(ContextEvent event){
    	
    	EventsRunner runner = new EventsRunner(event);
    	// The listener loop runs inside run, so an exception from one listener stops delivery of
    	// this event to the remaining listeners, but the caller of processEvent carries on.
    	SafeRunner.run(runner);
    }
    
    private class EventsRunner implements ISafeRunnable {

    	private ContextEvent contextEvent;
    	
    	public EventsRunner(ContextEvent event){
    		this.contextEvent = event;
    	}
    	
		public void handleException(Throwable exception) {
			// The log message names the event's class, not the listener that failed.
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_CA_EXT.getMessage(this.contextEvent.getClass().getName()), exception);
			
		}

		public void run() throws Exception {
			// Each listener gets only the id, resource and selection flag; the event's isAsync
			// value is not passed on.
			for(EventListener listener : listeners)
				listener.selectContext(this.contextEvent.getId(), this.contextEvent.getResource(), this.contextEvent.getSelection());			
		}
    	
    }
    
    /**
     * Start the event service
     * @param forceRefresh
     */
    public void startService(boolean forceRefresh){
    	
    }
    
    /**
     * Stop the event service
     */
    public void stopService(){
    }	

    @SuppressWarnings("unchecked")
	public Map getCurrentState() {
        return state;
    }

}
