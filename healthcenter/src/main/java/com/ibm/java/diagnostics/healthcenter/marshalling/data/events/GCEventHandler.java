/*
 * Hands garbage collection records from producer threads to registered listeners on its own daemon
 * thread. addEvent queues a record and notifies under the queue's monitor; run polls one record
 * per loop, calls each listener in registration order, and waits on that monitor whenever the
 * queue is empty. Calling terminate clears run and interrupts the thread.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GCEventHandler extends Thread {
	
	List<GCInternalEvent> listeners = new ArrayList<GCInternalEvent>();
	Queue<GCInternalObject> events = new ConcurrentLinkedQueue<GCInternalObject>();

	private boolean flushData = false;
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 15;
	
	protected volatile boolean run = true;
	
	public GCEventHandler() {
		super("Garbage Collection Event Handler");
		this.setDaemon(true);
	}
	
	public void addGCEventListener(GCInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	
	private void triggerGC(GCInternalObject gc) {
		for (GCInternalEvent gcL : listeners) {
			gcL.gcEvent(gc);
		}		
	}

	public void addEvent(GCInternalObject obj) {
		synchronized (events) {
			// Once 15 records are held, a further call drops its record and sets flushData; run
			// then delivers every queued record before addEvent accepts new ones.
			if(eventQueueSize < maxEventQueueSize && !this.flushData){
				events.add(obj);
				eventQueueSize++;
			}else {
				flushData = true;
			}
			events.notify();
		}
	}
	
	@Override
	public void run() {		
		while(run){
			try{
				if(!events.isEmpty()){
					if(flushData){
						while(flushData){
							triggerGC(events.poll());
							synchronized (events) {
								eventQueueSize--;
							}
							if(events.isEmpty()){
								flushData = false;
							}
						}
					}else{
						triggerGC(events.poll());
						synchronized (events) {
							eventQueueSize--;
						}
					}
				}
				
				synchronized(events){
					try{
						if(events.isEmpty()){
							events.wait();
						}
					}catch(InterruptedException e){
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}		
	}

	public void terminate() {
		run = false;
		this.interrupt();
	}
}
