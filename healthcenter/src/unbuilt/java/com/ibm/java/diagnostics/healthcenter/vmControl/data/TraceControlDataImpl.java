/*
 * Keeps one controllable child per tracepoint under the trace-control node and routes enable and
 * disable requests to it. A request for an ID with no child yet is sent straight to the source,
 * and the ID is remembered. When update later reports that ID, a child item is created, added and
 * announced to listeners. If update reports an ID that has no child and was never requested,
 * nothing happens.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.data;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ControllableSingleConfigurableItemData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TraceControlDataImpl extends DataImpl {
	private final ConfigurableSource source;
	
	/**
	 * These are IDs that were requested before any child existed, and the first update that
	 * matches an ID consumes it. This set is only read or written while holding tracePointsLock.
	 */
	private final Set<String> requestedTracePoints = new HashSet<String>();
	private final Object tracePointsLock = new Object();

	public TraceControlDataImpl(ConfigurableSource controlSource) {
		super(VmControlLabels.TRACECONTROL);
		this.source = controlSource;
	}

	public void enable(String tracePointId) {
		setEnabled(tracePointId, true);
	}

	public void disable(String tracePointId) {
		setEnabled(tracePointId, false);
	}

	private void setEnabled(String tracePointId, boolean enabled) {

		DataBuilder tracePointController = getData(tracePointId);

		// not added yet, so remember the request and pass it on to the source
		if (tracePointController == null) {
			// With no source, nothing is sent and nothing is remembered, so the request is
			// dropped.
			if (this.source != null) {
				synchronized (tracePointsLock) {
					this.requestedTracePoints.add(tracePointId);
				}
				if (enabled) {
					source.enable(tracePointId);
				} else {
					source.disable(tracePointId);
				}
			}
		} else if (tracePointController instanceof ControllableData) {
			// An existing child takes the change through its own enable or disable. A child that
			// is not ControllableData is left alone.
			ControllableData traceItem = (ControllableData) tracePointController;

			if (enabled) {
				traceItem.enable();
			} else {
				traceItem.disable();
			}
		}
	}

	private ControllableSingleConfigurableItemData createTraceItem(String tracePointId, String description) {
		TraceConfigurableElement configurableElement = new TraceConfigurableElement(
				tracePointId, tracePointId, description);
		ControllableSingleConfigurableItemData traceItem = new ControllableSingleConfigurableItemData(
				configurableElement, source);
		return traceItem;
	}

	@Override
	public boolean isEmpty() {
		// This stays empty until update creates the first child.
		return !hasChildren();
	}

	public void update(String tracePointId, boolean enabled) {

		DataBuilder tracePointController = getData(tracePointId);

		if (tracePointController instanceof ControllableData) {
			ControllableData traceItem = (ControllableData) tracePointController;

			traceItem.setEnabled(enabled);

			// The event names the changed item itself. The branch below instead reports a child
			// that was added to this node.
			DataChangedEvent event = new DataChangedEvent(traceItem);
			notifyListeners(event);
		} else {
			ControllableSingleConfigurableItemData traceItem = null;
			synchronized (tracePointsLock) {
				// remove both tests for the request and consumes it, so one request creates at
				// most one item.
				if (this.requestedTracePoints.remove(tracePointId)) {
					// No other description is known, so the ID serves as the command, the label
					// and the description.
					String description = tracePointId;
					traceItem = createTraceItem(tracePointId, description);
					traceItem.setEnabled(enabled);
					addData(traceItem);
				}
			}

			if (traceItem != null) {
				DataChangedEvent event = new DataChangedEvent(this,
						Collections.singleton(traceItem), null);
				notifyListeners(event);
			}
		}
	}
}
