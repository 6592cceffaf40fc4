/*
 * Dispatches lock statistics records to listeners from a daemon thread that addEvent feeds. Each
 * call queues a record and notifies; run polls one record per pass, hands it to every listener in
 * insertion order, and, while the queue is empty, waits on the queue's monitor, which also guards
 * the size counter. terminate clears run and interrupts the thread to stop the loop.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LockingEventHandler extends Thread {
	
	List<LockingInternalEvent> listeners = new ArrayList<LockingInternalEvent>();
	Queue<LockingInternalObject> events = new ConcurrentLinkedQueue<LockingInternalObject>();

	/**
	 * Volatile, so the handler thread sees a flush that addEvent requests while it loops; run
	 * clears it once the queue is empty.
	 */
	private volatile boolean flushData = false;
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 15;
	
	protected volatile boolean run = true;
	
	public LockingEventHandler() {
		super("Locking Event Handler");
		this.setDaemon(true);
	}
	
	public void addLockingEventListener(LockingInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	

	private void triggerLocking(LockingInternalObject locking) {
		for (LockingInternalEvent lockingE : listeners) {
			lockingE.lockingEvent(locking);
		}		
	}

	public void addEvent(LockingInternalObject obj) {
		synchronized (events) {
			// Fifteen queued records is the cap; the next one is dropped.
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
							triggerLocking(events.poll());
							synchronized(events){
								eventQueueSize--;
								if(events.isEmpty()){
									flushData = false;
								}
							}
						}
					}else{
						triggerLocking(events.poll());
						synchronized(events){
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
