/*
 * Queues class load records and hands them to listeners from its own daemon thread, so a producer
 * pays only for an enqueue and a notify. run takes one record per pass and calls every listener in
 * insertion order. When the queue is empty it waits on the events queue, which is also the lock
 * for the counter and the flush flag. terminate ends the loop by clearing run and interrupting any
 * wait.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ClassesEventHandler extends Thread {
	
	List<ClassesInternalEvent> listeners = new ArrayList<ClassesInternalEvent>();
	Queue<ClassesInternalObject> events = new ConcurrentLinkedQueue<ClassesInternalObject>();

	private boolean flushData = false;
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 10000;
	
	protected volatile boolean run = true;
	
	public ClassesEventHandler() {
		super("Classes Event Handler");
		this.setDaemon(true);
	}
	
	public void addClassesEventListener(ClassesInternalEvent toAdd) {
		listeners.add(toAdd);
	}

	public void addEvent(ClassesInternalObject obj) {
		synchronized (events) {
			// With a cap of 10000, the 10001st record sets flushData and is dropped, as are later
			// ones until run has emptied the queue.
			if(eventQueueSize < maxEventQueueSize && !this.flushData){
				events.add(obj);
				eventQueueSize++;
			}else {
				flushData = true;
			}
			events.notify();
		}
	}
	
	private void triggerClasses(ClassesInternalObject cls) {
		for (ClassesInternalEvent clsE : listeners) {
			clsE.classesEvent(cls);
		}		
	}
	
	@Override
	public void run() {		
		while(run){
			try{
				if(!events.isEmpty()){
					if(flushData){
						while(flushData){
							triggerClasses(events.poll());
							synchronized(events){
								eventQueueSize--;
								if(events.isEmpty()){
									flushData = false;
								}
							}
						}
					}else{
						triggerClasses(events.poll());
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
