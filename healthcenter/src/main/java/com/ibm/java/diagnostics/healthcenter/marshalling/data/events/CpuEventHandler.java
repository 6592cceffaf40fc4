/*
 * Passes CPU usage samples from producer threads to registered listeners through a queue that this
 * daemon thread drains. addEvent enqueues under the queue's monitor and notifies; run delivers one
 * sample per loop to each listener, then waits on the same monitor while the queue is empty.
 * terminate clears the volatile run flag and interrupts the thread to end the loop.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CpuEventHandler extends Thread {

	List<CpuInternalEvent> listeners = new ArrayList<CpuInternalEvent>();
	Queue<CpuInternalObject> events = new ConcurrentLinkedQueue<CpuInternalObject>();

	private boolean flushData = false;
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 15;
	
	protected volatile boolean run = true;
	
	public CpuEventHandler() {
		super("CPU Event Handler");
		this.setDaemon(true);	
	}

	public void addCpuEventListener(CpuInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	
	private void triggerEvent(CpuInternalObject cpu) {
		for (CpuInternalEvent cpuE : listeners) {
			cpuE.cpuEvent(cpu);
		}		
	}
	
	public void addEvent(CpuInternalObject obj) {
		synchronized (events) {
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
					// In flush mode the thread keeps delivering without waiting until the queue is
					// empty, then clears flushData so addEvent accepts samples again.
					if(flushData){
						while(flushData){
							triggerEvent(events.poll());
							synchronized(events){
								eventQueueSize--;
								if(events.isEmpty()){
									flushData = false;
								}
							}
						}
					}else{
						triggerEvent(events.poll());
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
