/*
 * A background thread queues ThreadInternalObject events and delivers each one, in arrival order,
 * to every registered listener. Other threads call addEvent, which enqueues the event while
 * holding the queue's lock and wakes the worker. The worker's run loop polls and dispatches
 * events, then waits whenever the queue is empty. A counter caps the backlog, and once the cap is
 * hit, new events are discarded until the worker has emptied the queue.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThreadEventHandler extends Thread {
	
	List<ThreadInternalEvent> listeners = new ArrayList<ThreadInternalEvent>();
	Queue<ThreadInternalObject> events = new ConcurrentLinkedQueue<ThreadInternalObject>();
	
	private boolean flushData = false;
	/**
	 * Static, so every handler instance shares one count against the cap.
	 */
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 10000;
	
	public void addThreadEventListener(ThreadInternalEvent tie) {
		listeners.add(tie);
	}
	
	private void triggerThread(ThreadInternalObject object) {
		for(ThreadInternalEvent event : listeners) {
			event.threadEvent(object);
		}
	}
	
	public void addEvent(ThreadInternalObject object) {
		synchronized(events){
			// Once the queue is full, new events are dropped until the queue has been drained
			if ((eventQueueSize < maxEventQueueSize) && (!flushData)) {
				events.add(object);
				eventQueueSize++;
			} else
				flushData = true;
			
			// Notifies even when the event was dropped, so the worker wakes and drains the
			// backlog.
			events.notify();
		}
	}
	
	@Override
	public void run() {
		while(true) {
			try {
				while(!events.isEmpty()) {
					if(flushData) {
						// In flush mode, dispatch continues until the queue is empty, and
						// flushData is cleared under the lock.
						while(flushData) {
							triggerThread(events.poll());
							synchronized(events) {
								eventQueueSize--;
								
								if(events.isEmpty())
									flushData = false;
							}
						}
					} else {
						triggerThread(events.poll());
						synchronized(events) {
							eventQueueSize--;
						}
					}
					
				}
					
				
				synchronized(events) {
					try {
						// The emptiness check is repeated under the lock, so a notify sent after
						// the outer check is not missed.
						if(events.isEmpty())
							events.wait();
					} catch (InterruptedException e) {}
				}
			
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
