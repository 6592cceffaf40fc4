/*
 * Keeps the set of tracepoints whose stack-trace triggers are on, as child data named by
 * tracepoint ID. A request goes to the source under the key "<id>_stacktrace.trigger" (e.g.
 * "tp1_stacktrace.trigger"), and the local children are then changed to match. updateTrigger
 * changes only the local children.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.data;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;

public class StackControlDataImpl extends DataImpl {

	private final ConfigurableSource source;

	public StackControlDataImpl(ConfigurableSource controlSource) {
		super(VmControlLabels.STACKTRIGGERCONTROL);
		this.source = controlSource;
	}

	public void enableTrigger(String tracePointId) {
		setEnabled(tracePointId, true);
	}

	public void disableTrigger(String tracePointId) {
		setEnabled(tracePointId, false);
	}

	private void setEnabled(String tracePointId, boolean enabled) {

		// build the stacktrace trigger key

		String enablementKey = tracePointId+"_stacktrace.trigger";
				
		if (enabled) {
			source.enable(enablementKey);
		} else {
			source.disable(enablementKey);
		}

		// The children change straight after the request is sent, without waiting for the source
		// to confirm it.
		updateTrigger(tracePointId, enabled);

	}

	/**
	 * Update a particular stack trigger based on data from an external source
	 * (i.e. non UI)
	 * 
	 * @param tracePointId
	 * @param enabled
	 */
	public void updateTrigger(String tracePointId, boolean enabled) {
		if (enabled) {
			addData(new StringDataImpl(tracePointId));
		} else {
			removeData(tracePointId);
		}
	}

	@Override
	public boolean isEmpty() {
		// This always reports non-empty, so the node is kept even when no triggers are on.
		return false;
	}

}
