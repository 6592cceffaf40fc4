/*
 * Translates internal garbage-collection records into public event objects and fans them out.
 * gcEvent picks a GenconEventObject, a BalancedEventObject or a plain GCEventObject by the
 * record's runtime type, copies the fields that type carries, and dispatches to the GC listeners.
 * objectAllocationEvent does the same for allocation records, using a separate listener list. Each
 * list serves as its own lock while its listeners are called.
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

class GCInternalEventListener implements GCInternalEvent {

	private List<GCEventListener> listeners = new ArrayList<GCEventListener>();

	public List<GCEventListener> getListeners() {
		return listeners;
	}

	/**
	 * Kept apart from the GC listener list, so a listener registered in one list never receives
	 * the other kind of event.
	 */
	private List<ObjectAllocationEventListener> oAListeners = new ArrayList<ObjectAllocationEventListener>();

	public List<ObjectAllocationEventListener> getObjectAllocationListeners() {
		return oAListeners;
	}

	public void objectAllocationEvent(ObjectAllocationInternalObject oa) {
		// The allocation record's name, time, call stack, size and request site are copied into
		// one event object that all allocation listeners share.
		ObjectAllocationEventImpl localoa = new ObjectAllocationEventImpl(oa.getObjectName(),
				oa.getEventTime(), oa.getCallStack(), oa.getAllocationSize(), oa.getRequestSite());
		synchronized (oAListeners) {
			for (ObjectAllocationEventListener oAEL : oAListeners) {
				oAEL.objectAllocationEvent(localoa);
			}
		}
	}

	@Override
	public void gcEvent(GCInternalObject gc) {

		// Create somewhere to store all our attributes
		GCEventObject localgc = null;
		// Gencon is tested first, then Balanced, and any other record takes the generic branch. A
		// null record fails both tests, and the generic branch's first getter then throws
		// NullPointerException.
		if (gc instanceof GenconInternalObject) {
			localgc = new GenconEventObject(gc.getHeapSize(), gc.getFreeHeapAfterGC(), gc.getGcPauseTime(),
					gc.getEventTime());
			
			// Set the genCon specific attributes
			((GenconEventObject) localgc).setReason(((GenconInternalObject)gc).getReason());
			((GenconEventObject) localgc).setType(((GenconInternalObject)gc).getType());
			// These three setters compile on the GCEventObject reference without a cast; the
			// nursery, tenured and flip fields around them exist only on the Gencon types and need
			// casts on both sides.
			localgc.setFinalReferencesCleared(gc.getFinalReferencesCleared());
			localgc.setLoaFreeSize(gc.getLoaFreeSize());
			localgc.setLoaSize(gc.getLoaSize());
			((GenconEventObject) localgc).setNurserySize(((GenconInternalObject)gc).getNurserySize());
			((GenconEventObject) localgc).setAmountFlipped(((GenconInternalObject)gc).getAmountFlipped());
			((GenconEventObject) localgc).setFreeNurserySize(((GenconInternalObject)gc).getFreeNurserySize());
			((GenconEventObject) localgc).setFreeTenuredSize(((GenconInternalObject)gc).getFreeTenuredSize());
			((GenconEventObject) localgc).setObjectsFlipped(((GenconInternalObject)gc).getObjectsFlipped());
			((GenconEventObject) localgc).setTenureAge(((GenconInternalObject)gc).getTenureAge());
			((GenconEventObject) localgc).setTenuredSize(((GenconInternalObject)gc).getTenuredSize());
			((GenconEventObject) localgc).setSweepTime(gc.getSweepTime());
			((GenconEventObject) localgc).setMarkTime(gc.getMarkTime());
			((GenconEventObject) localgc).setCompactTime(gc.getCompactTime());
			((GenconEventObject) localgc).setFreeHeapBeforeGC(gc.getFreeHeapBeforeGC());
			((GenconEventObject) localgc).setGCMode(gc.getGCMode());
			((GenconEventObject) localgc).setFreeTenuredSizeBeforeGC(((GenconInternalObject)gc).getFreeTenuredSizeBeforeGC());
			((GenconEventObject) localgc).setFreeNurserySizeBeforeGC(((GenconInternalObject)gc).getFreeNurserySizeBeforeGC());

			// Dispatch happens inside each branch after every field for that type is set, so
			// listeners never see a partly filled object.
			synchronized (listeners) {
				for (GCEventListener gcL : listeners) {
					gcL.gcEvent(localgc);
				}
			}
		} else if (gc instanceof BalancedInternalObject) {
			// The Balanced branch copies reason, type, mode and its two cycle timings, but not the
			// sweep, mark, compact or large-object fields, so those keep whatever the
			// BalancedEventObject constructor leaves.
			localgc = new BalancedEventObject(gc.getHeapSize(), gc.getFreeHeapAfterGC(), gc.getGcPauseTime(),
					gc.getEventTime());

			// Set the specific balanced attributes
			((BalancedEventObject) localgc).setReason(gc.getReason());
			((BalancedEventObject) localgc).setType(gc.getType());
			((BalancedEventObject) localgc).setPGCCycleTime(((BalancedInternalObject)gc).getPgcCycleTime());
			((BalancedEventObject) localgc).setGMPIncrmental(((BalancedInternalObject)gc).getGmpIncrementalTime());
			((BalancedEventObject) localgc).setGCMode(gc.getGCMode());

			synchronized (listeners) {
				for (GCEventListener gcL : listeners) {
					gcL.gcEvent(localgc);
				}
			}
		} else {
			// Generic records get the common attributes only, and every setter used here is
			// reachable through the GCEventObject type itself.
			localgc = new GCEventObject(gc.getHeapSize(), gc.getFreeHeapAfterGC(), gc.getGcPauseTime(),
					gc.getEventTime());

			// Set the normal attributes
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
			synchronized (listeners) {
				for (GCEventListener gcL : listeners) {
					gcL.gcEvent(localgc);
				}
			}
		}
	}
}
