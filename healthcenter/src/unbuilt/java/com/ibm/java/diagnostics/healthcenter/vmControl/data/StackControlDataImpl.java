/*
 * Holds the trace points that have a stack-trace trigger turned on, one string child per trace
 * point id, and forwards trigger changes to the source. Each change both updates the source and
 * mirrors it in the children.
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
		// The source key is the id with a suffix, so "abc" becomes "abc_stacktrace.trigger"; a
		// null id gives "null_stacktrace.trigger".
		String enablementKey = new StringBuilder(String.valueOf(tracePointId))
				.append("_stacktrace.trigger")
				.toString();

		if (enabled) {
			source.enable(enablementKey);
		} else {
			source.disable(enablementKey);
		}

		updateTrigger(tracePointId, enabled);
	}
	
	/**
	 * Also called by the configuration parser, which strips the same suffix, so enabling adds a
	 * child named by the id and disabling removes it.
	 */
	public void updateTrigger(String tracePointId, boolean enabled) {
		if (enabled) {
			addData(new StringDataImpl(tracePointId));
		} else {
			removeData(tracePointId);
		}
	}

	/*
	 * This Data item is never considered to be in the 'empty' state
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
}
