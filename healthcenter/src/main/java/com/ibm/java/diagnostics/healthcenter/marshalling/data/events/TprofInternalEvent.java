/*
 * Callback given one tprof object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface TprofInternalEvent {

	public void tprofEvent(TprofInternalObject tprof);
}
