/*
 * Delivers class histogram records to registered listeners on a named daemon thread. Producers
 * call addEvent, which queues a record and notifies the thread; run polls records one at a time
 * and passes each to every listener in the order they were added. The events queue is also the
 * lock and wait/notify monitor that guards the size counter and the flush flag. terminate clears
 * the run flag and interrupts the thread so that a pending wait returns.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ClassHistogramEventHandler extends Thread {
	
	List<ClassHistogramInternalEvent> listeners = new ArrayList<ClassHistogramInternalEvent>();
	Queue<ClassHistogramInternalObject> events = new ConcurrentLinkedQueue<ClassHistogramInternalObject>();

	private boolean flushData = false;
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 15;
	
	protected volatile boolean run = true;
	
	public ClassHistogramEventHandler() {
		super("Class Histogram Event Handler");
		this.setDaemon(true);
	}
	
	public void addClassHistogramEventListener(ClassHistogramInternalEvent toAdd) {
		listeners.add(toAdd);
	}

	private void triggerClassHistogram(ClassHistogramInternalObject cls) {
		for (ClassHistogramInternalEvent clsE : listeners) {
			clsE.classHistogramEvent(cls);
		}		
	}
	
	public void addEvent(ClassHistogramInternalObject obj) {
		synchronized (events) {
			// Caps the queue at 15: the 16th record is discarded and flushData is set, and every
			// later record is discarded until run drains the queue.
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
							triggerClassHistogram(events.poll());
							synchronized(events){
								eventQueueSize--;
								if(events.isEmpty()){
									flushData = false;
								}
							}
						}
					}else{
						triggerClassHistogram(events.poll());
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
