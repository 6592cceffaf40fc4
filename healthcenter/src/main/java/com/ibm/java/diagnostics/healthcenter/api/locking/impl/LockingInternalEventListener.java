/*
 * Copies each internal locking sample field by field into a public LockingEventObject. It then
 * passes that same instance to every registered LockingEventListener while holding the listener
 * list's monitor. Callers register listeners by changing the list that getListeners returns.
 */
package com.ibm.java.diagnostics.healthcenter.api.locking.impl;

import com.ibm.java.diagnostics.healthcenter.api.locking.LockingEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingInternalObject;

import java.util.ArrayList;
import java.util.List;

class LockingInternalEventListener implements LockingInternalEvent {

	private List<LockingEventListener> listeners = new ArrayList<LockingEventListener>();

	public List<LockingEventListener> getListeners() {
		return listeners;
	}

	@Override
	public void lockingEvent(LockingInternalObject locking) {
		LockingEventObject lockingE = new LockingEventObject(locking.getEventTime(), locking.getLockName());
		// The constructor takes only the time and lock name, so the remaining statistics must be
		// set here before dispatch or listeners would see them unset.
		lockingE.setAverageHoldTime(locking.getAverageHoldTime());
		lockingE.setPercentMiss(locking.getPercentMiss());
		lockingE.setPercentUtilisation(locking.getPercentUtilisation());
		lockingE.setRecursiveAcquires(locking.getRecursiveAcquires());
		lockingE.setSlowAcquire(locking.getSlowAcquire());
		lockingE.setTier2Spins(locking.getTier2Spins());
		lockingE.setTier3Spins(locking.getTier3Spins());
		lockingE.setTotalGets(locking.getTotalGets());
		lockingE.setJavaMonitor(locking.isJavaMonitor());
		synchronized (getListeners()) {
			for (LockingEventListener lockingL : listeners) {
				lockingL.lockingEvent(lockingE);
			}
		}
	}
}
