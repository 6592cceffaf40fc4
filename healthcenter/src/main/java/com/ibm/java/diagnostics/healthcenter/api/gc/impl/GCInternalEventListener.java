/*
 * Turns internal GC and object-allocation events into public API event objects and passes each one
 * to every registered listener. gcEvent picks the event class by the runtime type of its argument:
 * generational (Gencon) input becomes a GenconEventObject, Balanced input becomes a
 * BalancedEventObject, and anything else becomes a plain GCEventObject. The two listener lists are
 * handed out live by their getters, so callers register by adding to them. Dispatch holds each
 * list's monitor while it loops, so code that changes a list should hold the same lock; otherwise
 * the loop can throw ConcurrentModificationException.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.GCEventListener;
import com.ibm.java.diagnostics.healthcenter.api.gc.ObjectAllocationEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.BalancedInternalObject;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCInternalObject;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GenconInternalObject;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationInternalObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener which fires the internal GC event API
 *
 */
class GCInternalEventListener implements GCInternalEvent {

	/**
	 * GC listeners, returned as the live list rather than a copy; gcEvent iterates it under its
	 * own monitor.
	 */
	private List<GCEventListener> listeners = new ArrayList<GCEventListener>();
	public List<GCEventListener> getListeners() {
		return this.listeners;
	}
	
	private List<ObjectAllocationEventListener> oAListeners = new ArrayList<ObjectAllocationEventListener>();
	public List<ObjectAllocationEventListener> getObjectAllocationListeners(){
		return oAListeners;
	}
	/**
	 * One ObjectAllocationEventImpl is built per incoming event, before the lock is taken, and the
	 * same instance goes to every listener; the event time is truncated from double to long in its
	 * constructor.
	 */
	public void objectAllocationEvent(ObjectAllocationInternalObject oa){
		ObjectAllocationEventImpl localoa = new ObjectAllocationEventImpl(oa.getObjectName(), 
				oa.getEventTime(), oa.getCallStack(), oa.getAllocationSize(),oa.getRequestSite());
		
		// Locking on the list makes dispatch exclusive with any other code that synchronizes on
		// oAListeners while adding or removing listeners.
		synchronized(oAListeners){
			for(ObjectAllocationEventListener oAEL: oAListeners){
				oAEL.objectAllocationEvent(localoa);
			}
		}
		
	}
	@Override
	public void gcEvent(GCInternalObject gc) {
		// Gencon is tested first, then Balanced, and the generic object is built only when the
		// input is neither of these two types.
		if(!(gc instanceof GenconInternalObject)){
			if(!(gc instanceof BalancedInternalObject)){
				// The generic path copies the base sizes and pause time through the constructor,
				// then the reason, type, large-object-area sizes, phase times and free heap before
				// GC.
				GCEventObject localgc = new GCEventObject(gc.getHeapSize(), gc.getFreeHeapAfterGC(), gc.getGcPauseTime(), gc.getEventTime());
				localgc.setReason(gc.getReason());
				localgc.setType(gc.getType());
				
				localgc.setFinalReferencesCleared(gc.getFinalReferencesCleared());
				localgc.setLoaFreeSize(gc.getLoaFreeSize());
				localgc.setLoaSize(gc.getLoaSize());
				localgc.setSweepTime(gc.getSweepTime());
				
				localgc.setMarkTime(gc.getMarkTime());
				localgc.setCompactTime(gc.getCompactTime());
				
				localgc.setFreeHeapBeforeGC(gc.getFreeHeapBeforeGC());
				localgc.setGCMode(gc.getGCMode());
				
				synchronized(listeners){
					for(GCEventListener gcL : listeners){
						gcL.gcEvent(localgc);
					}
				}
			}else{

				// The Balanced path copies only the base values, reason, type, GC mode and the two
				// Balanced cycle timings; large-object-area sizes and phase times are not carried
				// over.
				BalancedEventObject localbalanced = new BalancedEventObject(gc.getHeapSize(), gc.getFreeHeapAfterGC(), gc.getGcPauseTime(), gc.getEventTime());
				localbalanced.setReason(gc.getReason());
				localbalanced.setType(gc.getType());
				localbalanced.setPGCCycleTime(((BalancedInternalObject)gc).getPgcCycleTime());
				localbalanced.setGMPIncrmental(((BalancedInternalObject)gc).getGmpIncrementalTime());
				localbalanced.setGCMode(gc.getGCMode());
				
				synchronized(listeners){
					for(GCEventListener gcL : listeners){
						gcL.gcEvent(localbalanced);
					}			
				}
			}
		}else{
			
			GenconEventObject localgencon = new GenconEventObject(gc.getHeapSize(), gc.getFreeHeapAfterGC(), gc.getGcPauseTime(), gc.getEventTime());
			// The Gencon path copies the same base and phase fields as the generic path, plus the
			// nursery and tenured figures, which it reads through a cast to GenconInternalObject.
			localgencon.setReason(((GenconInternalObject)gc).getReason());
			localgencon.setType(((GenconInternalObject)gc).getType());
			localgencon.setFinalReferencesCleared(gc.getFinalReferencesCleared());
			localgencon.setLoaFreeSize(gc.getLoaFreeSize());
			localgencon.setLoaSize(gc.getLoaSize());
			localgencon.setNurserySize(((GenconInternalObject)gc).getNurserySize());
			localgencon.setAmountFlipped(((GenconInternalObject)gc).getAmountFlipped());
			localgencon.setFreeNurserySize(((GenconInternalObject)gc).getFreeNurserySize());
			localgencon.setFreeTenuredSize(((GenconInternalObject)gc).getFreeTenuredSize());
			localgencon.setObjectsFlipped(((GenconInternalObject)gc).getObjectsFlipped());
			localgencon.setTenureAge(((GenconInternalObject)gc).getTenureAge());
			localgencon.setTenuredSize(((GenconInternalObject)gc).getTenuredSize());
			localgencon.setSweepTime(gc.getSweepTime());
			localgencon.setMarkTime(gc.getMarkTime());
			localgencon.setCompactTime(gc.getCompactTime());
			
			
			localgencon.setFreeHeapBeforeGC(gc.getFreeHeapBeforeGC());
			
			localgencon.setGCMode(gc.getGCMode());
			// The before-GC free sizes are always set here from the source, so listeners never see
			// the -1 defaults of GenconEventObject on this path.
			localgencon.setFreeTenuredSizeBeforeGC(((GenconInternalObject)gc).getFreeTenuredSizeBeforeGC());
			localgencon.setFreeNurserySizeBeforeGC(((GenconInternalObject)gc).getFreeNurserySizeBeforeGC());
			
			synchronized(listeners){
				for(GCEventListener gcL : listeners){
					gcL.gcEvent(localgencon);
				}
			}
			
		}
	
	}
}
