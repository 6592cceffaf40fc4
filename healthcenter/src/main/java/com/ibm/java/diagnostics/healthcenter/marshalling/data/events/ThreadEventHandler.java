/*
 * Runs a daemon thread that hands thread-state records to registered listeners. addEvent queues a
 * record under the queue's monitor and notifies. run delivers queued records one at a time to each
 * listener in registration order and waits on that monitor when the queue is empty. Up to 10000
 * records may be pending; beyond that, records are dropped until the queue has been emptied. The
 * owner starts the thread and calls terminate to stop it.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * The class which will act as a publisher in our observer pattern, dishing out the
 * thread data.
 */

public class ThreadEventHandler extends Thread {
	List<ThreadInternalEvent> listeners = new ArrayList<ThreadInternalEvent>();
	Queue<ThreadInternalObject> events = new ConcurrentLinkedQueue<ThreadInternalObject>();
	
	private boolean flushData = false;
	private static int eventQueueSize = 0;
	/**
	 * Limit on undelivered records. The count it is compared with is static, so all instances of
	 * this class share that count.
	 */
	private static final int maxEventQueueSize = 10000;
	protected volatile boolean run = true;
	
	public ThreadEventHandler() {
		super("Thread Event Handler");
		this.setDaemon(true);
	}

	public void addThreadEventListener(ThreadInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	
	private void triggerThread(ThreadInternalObject thread) {
		for (ThreadInternalEvent threadE : listeners)
			threadE.threadEvent(thread);
	}
	
	public void addEvent(ThreadInternalObject obj) {
		synchronized (events) {
            // Example: with 10000 records pending, the next call drops its record and sets
            // flushData, and calls keep dropping until run has delivered every queued record.
            if (eventQueueSize < maxEventQueueSize && !flushData)
            {
                events.add(obj);
                eventQueueSize++;
            }
            else
            {
                flushData = true;
            }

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
                        // The loop stops once a delivery leaves the queue empty. Because addEvent
                        // adds nothing while flushData is set, the queue can only shrink
                        // meanwhile.
                        while (flushData)
                        {
                        	triggerThread(events.poll());
                            synchronized (events) { eventQueueSize--; }
                            if (events.isEmpty())
                            {
                                flushData = false;
                            }
                        }
                    }
                    else
                    {
                    	triggerThread(events.poll());
                        synchronized (events) { eventQueueSize--; }
                    }
                }

                synchronized (events)
                {
                    try
                    {
                        // The monitor held here is the one addEvent notifies on, so a record
                        // queued after the empty check still wakes the wait.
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
            	// Exceptions, including those from listeners, are printed and the loop carries on
            	// with the next record.
            	e.printStackTrace();
            }
        }
    }
	
	/**
	 * Stops the handler thread
	 */
	public void terminate() {
		// The interrupt ends any pending wait, and because run is already false the loop then
		// stops.
		run = false;
		this.interrupt();
	}
	
}
