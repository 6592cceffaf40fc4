package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The class which will act as a publisher in our observer pattern, dishing out the
 * processing data.
 */

public class TprofEventHandler {

	/**
	 * Delivery happens synchronously on the caller's thread, with no queue or cap.
	 */
	List<TprofInternalEvent> listeners = new ArrayList<TprofInternalEvent>();

	public void addTprofEventListener(TprofInternalEvent toAdd) {
		listeners.add(toAdd);
	}

	public void triggerTprof(TprofInternalObject tprof) {
		for (TprofInternalEvent tprofE : listeners)
			tprofE.tprofEvent(tprof);
	}

}
