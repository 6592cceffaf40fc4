/*
 * Runs a daemon thread that delivers profiling samples to registered listeners. addEvent queues a
 * sample under the queue's monitor and wakes the thread. run takes samples one at a time, passes
 * each to every listener in registration order, and waits on the monitor once the queue is empty.
 * When 15 samples are pending, further samples are dropped until the thread has emptied the queue.
 * Callers start the thread themselves and stop it with terminate.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * The class which will act as a publisher in our observer pattern, dishing out the
 * profiling data.
 */

public class ProfilingEventHandler extends Thread {
	List<ProfilingInternalEvent> listeners = new ArrayList<ProfilingInternalEvent>();
	Queue<ProfilingInternalObject> events = new ConcurrentLinkedQueue<ProfilingInternalObject>();
	
	private boolean flushData = false;
	/**
	 * Pending-sample count. It is static, so all instances share it. It is raised only in addEvent
	 * and lowered after each delivery, both under the queue's monitor.
	 */
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 15;
	protected volatile boolean run = true;
	
	public ProfilingEventHandler() {
		super("Profiling Event Handler");
		// Daemon thread, so it does not keep the JVM alive
		this.setDaemon(true);
	}

	public void addProfilingEventListener(ProfilingInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	
	private void triggerProfiling(ProfilingInternalObject profiling) {
		for (ProfilingInternalEvent profilingE : listeners)
			profilingE.profilingEvent(profiling);
	}

	public void addEvent(ProfilingInternalObject obj) {
		synchronized (events) {
            // For example, after 15 undelivered samples the next call leaves the queue unchanged
            // and sets flushData. All further calls drop their sample until run clears the flag.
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
                        while (flushData)
                        {
                        	triggerProfiling(events.poll());
                            synchronized (events)
                            {
                                eventQueueSize--;
                            }
                            // The drain ends when a delivery leaves the queue empty; addEvent
                            // queues nothing while the flag is set.
                            if (events.isEmpty())
                            {
                                flushData = false;
                            }
                        }
                    }
                    else
                    {
                    	triggerProfiling(events.poll());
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
                        // The wait happens only after an empty check made under the monitor that
                        // addEvent notifies on. A sample queued in between therefore still wakes
                        // the thread.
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
            	// Listener exceptions are printed rather than propagated, which keeps the thread
            	// alive for the next sample.
            	e.printStackTrace();
            }
        }
    }
	
	/**
	 * Stops the handler thread
	 */
	public void terminate() {
		// The interrupt breaks a pending wait, and with run already false the loop then exits.
		run = false;
		this.interrupt();
	}
	
}
