/*
 * Runs a daemon thread that hands socket events to registered listeners. addEvent places an event
 * on the queue under the queue's monitor and notifies. run delivers queued events in arrival order
 * to each listener, then waits on that monitor while nothing is queued. With 15 events pending,
 * incoming events are discarded until the backlog has been fully delivered. The thread is started
 * by its owner and stopped through terminate.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * The class which will act as a publisher in our observer pattern, dishing out the
 * socket data.
 */

public class SocketEventHandler extends Thread {

	List<SocketInternalEvent> listeners = new ArrayList<SocketInternalEvent>();
	Queue<SocketInternalObject> events = new ConcurrentLinkedQueue<SocketInternalObject>();
	
	private boolean flushData = false;
	/**
	 * Unlike the other queued handlers, this count is an instance field, so each handler tracks
	 * only its own undelivered events.
	 */
	private int eventQueueSize = 0;
	private static final int maxEventQueueSize = 15;
	protected volatile boolean run = true;

	public SocketEventHandler() {
		super("Socket Event Handler");
		this.setDaemon(true);
	}

	public void addSocketEventListener(SocketInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	
	private void triggerSocket(SocketInternalObject socket) {
		for (SocketInternalEvent sE : listeners)
			sE.socketEvent(socket);
	}

	public void addEvent(SocketInternalObject obj) {
		synchronized (events) {
            // Example: once 15 events wait undelivered, the next call discards its event and sets
            // flushData. Acceptance resumes only after the drain loop empties the queue.
            if (eventQueueSize < maxEventQueueSize && !flushData)
            {
                events.add(obj);
                eventQueueSize++;
            }
            else
            {
                flushData = true;
            }

            // The notify also runs for a discarded event, which wakes the thread to begin
            // draining.
            events.notify();
        }
	}

	@Override
    public void run()
    {
        while (run)
        {
            try
            {
                if (!events.isEmpty())
                {
                    if (flushData)
                    {
                        // Each pass delivers one event. The flag is cleared under the monitor as
                        // soon as the queue is found empty, and at that point addEvent may accept
                        // again.
                        while (flushData)
                        {
                        	triggerSocket(events.poll());
                            synchronized (events)
                            {
                                eventQueueSize--;
                                if (events.isEmpty())
                                {
                                    flushData = false;
                                }
                            }
                        }
                    }
                    else
                    {
                    	triggerSocket(events.poll());
                        synchronized (events)
                        {
                            eventQueueSize--;
                        }
                    }
                }

                synchronized (events)
                {
                    try
                    {
                        // Checking for emptiness inside the same monitor that addEvent notifies on
                        // prevents an event queued between the check and the wait from going
                        // unnoticed.
                        if (events.isEmpty())
                        {
                            events.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
            catch (Exception e)
            {
            	// Printing and continuing means an exception from a listener costs only that
            	// delivery, not the thread.
            	e.printStackTrace();
            }
        }
    }
	
	/**
	 * Stops the handler thread
	 */
	public void terminate() {
		// run is set false first, so the interrupt that ends a wait leads straight to loop exit.
		run = false;
		this.interrupt();
	}
	
}
