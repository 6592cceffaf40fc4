/*
 * Runs a daemon thread that passes object allocation records from producers to registered
 * listeners. A producer calls addEvent, which queues the record under the queue's monitor and
 * wakes the thread. run then polls records one at a time, delivers each to every listener in
 * registration order, and waits on the monitor whenever the queue is empty. At most 15 records are
 * held; once that limit is reached, new records are dropped and the thread drains the whole queue
 * before accepting more. The caller must start the thread and stops it with terminate.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * The class which will act as a publisher in our observer pattern, dishing out the
 * object allocation data.
 */

public class ObjectAllocationEventHandler extends Thread
{
    List<GCInternalEvent> listeners = new ArrayList<GCInternalEvent>();
    Queue<ObjectAllocationInternalObject> events = new ConcurrentLinkedQueue<ObjectAllocationInternalObject>();

    private boolean flushData = false;
    /**
     * Counts records accepted but not yet delivered. Because the field is static, every instance
     * of this class shares this one count.
     */
    private static int eventQueueSize = 0;
    private static final int maxEventQueueSize = 15;

    protected volatile boolean run = true;
    private static ObjectAllocationInternalObject cachedObject = null;
    private static boolean stackTraceDetected = false;
    
    public ObjectAllocationEventHandler(){
    	super("Object Allocation Event Handler");
        this.setDaemon(true);
    }
 
    public void addObjectAllocationEventListener(GCInternalEvent toAdd)
    {
        listeners.add(toAdd);
    }

    public void addEvent(ObjectAllocationInternalObject oa)
    {
    	synchronized (events) {
            // Example: with 15 records pending, the 16th call finds the count at the limit, drops
            // its record and sets flushData. Every later call is also dropped until the drain loop
            // clears the flag.
            if (eventQueueSize < maxEventQueueSize && !flushData)
            {
                events.add(oa);
                eventQueueSize++;
            }
            else
            {
                flushData = true;
            }

            // Notifies even when the record was dropped, so a waiting thread wakes and starts
            // draining.
            events.notify();
        }
    }

    private void triggerObjectAllocation(ObjectAllocationInternalObject oa)
    {
        // dish out the results
        for (GCInternalEvent gcL : listeners)
            gcL.objectAllocationEvent(oa); 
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
                        // Drain mode delivers every queued record and ends only when a delivery
                        // leaves the queue empty. While the flag is set, addEvent adds nothing, so
                        // the queue only shrinks here.
                        while (flushData)
                        {
                            triggerObjectAllocation(events.poll());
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
                        triggerObjectAllocation(events.poll());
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
                        // The empty check and the wait use the same monitor that addEvent notifies
                        // on. A record added just before the check is therefore seen, and one
                        // added after it wakes the wait.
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
            	// Any exception, including one thrown by a listener, is printed and the loop goes
            	// on, so one failing listener does not stop delivery of later records.
            	e.printStackTrace();
            }
        }
    }

	public static ObjectAllocationInternalObject getCachedObject() {
		return cachedObject;
	}

	/**
	 * Static, so every instance sees the same cached record.
	 */
	public static void setCachedObject(ObjectAllocationInternalObject cachedObject) {
		ObjectAllocationEventHandler.cachedObject = cachedObject;
	}

	public static boolean isStackTraceDetected() {
		return stackTraceDetected;
	}

	public static void setStackTraceDetected(boolean stackTraceDetected) {
		ObjectAllocationEventHandler.stackTraceDetected = stackTraceDetected;
	}
	
	/**
	 * Stops the handler thread
	 */
	public void terminate() {
		// run is cleared before the interrupt. The interrupted wait then returns, its
		// InterruptedException is swallowed, and the while condition ends the thread.
		run = false;
		this.interrupt();
	}
   
}
