/*
 * Forwards file event records to listeners on a dedicated daemon thread. Callers enqueue through
 * addEvent, which also notifies the waiting thread; run removes one record per pass and calls
 * every listener in turn, sleeping on the queue's monitor when nothing is queued. terminate stops
 * the loop by clearing run and interrupting a pending wait.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileEventHandler extends Thread {
	List<FileInternalEvent> listeners = new ArrayList<FileInternalEvent>();
	Queue<FileInternalObject> events = new ConcurrentLinkedQueue<FileInternalObject>();

	private boolean flushData = false;
	private static int eventQueueSize = 0;
	private static final int maxEventQueueSize = 15;
	
	protected volatile boolean run = true;
	
	public FileEventHandler() {
		super("File Event Handler");
		this.setDaemon(true);
	}

	public void addFileEventListener(FileInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	
	private void triggerFile(FileInternalObject file) {
		for (FileInternalEvent fE : listeners) {
			fE.fileEvent(file);
		}		
	}
	
	public void addEvent(FileInternalObject obj) {
		synchronized (events) {
			// At most 15 records are queued; once the queue is full, the incoming record is
			// dropped and flushData is set, so new records are taken only after run empties the
			// queue.
			if(eventQueueSize <maxEventQueueSize && !this.flushData){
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
							triggerFile(events.poll());
							synchronized (events) {
								eventQueueSize--;
							}
							if(events.isEmpty()){
								flushData = false;
							}
						}
					}else{
						triggerFile(events.poll());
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
