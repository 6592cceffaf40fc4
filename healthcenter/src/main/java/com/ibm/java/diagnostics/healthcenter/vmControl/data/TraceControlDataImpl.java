/*
 * Keeps the trace-point control items shown under the trace control node and routes enable or
 * disable requests for them. A request for a trace point that has no child item yet is recorded in
 * a shared set and forwarded to the configurable source. When the VM later reports that trace
 * point's state through update, a child item is created only if the id was recorded, and listeners
 * are told. Requests for existing controllable items go straight to those items. The set is
 * guarded by its own lock because requests and updates can arrive on different threads.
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
	 * Ids requested through enable or disable that have no child item yet; update removes an id
	 * when it creates the matching item.
	 */
	private final Set<String> requestedTracePoints = new HashSet<String>();
	/**
	 * Guards only requestedTracePoints, so listener notification can happen outside it.
	 */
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

		// With no child item yet, the request goes to the source, and the item appears only when a
		// later update reports the id back.
		if (tracePointController == null) {

			if (source != null) {

				// The id is recorded before the source call so that an update arriving from the
				// source's reply finds it.
				synchronized (tracePointsLock) {
					requestedTracePoints.add(tracePointId);
				}

				if (enabled) {
					source.enable(tracePointId);
				} else {
					source.disable(tracePointId);
				}
			}

		} else if (tracePointController instanceof ControllableData) {
			ControllableData traceItem = (ControllableData) tracePointController;
			if (enabled) {
				traceItem.enable();
			} else {
				traceItem.disable();
			}
		}
	}

	/*
	 * The trace point ID is used as the short name, as there isn't any other useful pretty
	 * naming.
	 */
	private ControllableSingleConfigurableItemData createTraceItem(String tracePointId, String description) {

		TraceConfigurableElement configurableElement = new TraceConfigurableElement(tracePointId, tracePointId, description);
		ControllableSingleConfigurableItemData traceItem = new ControllableSingleConfigurableItemData(configurableElement, source);
		return traceItem;
	}

	/*
	 * This Data item will be 'empty' when it has no children
	 */
	@Override
	public boolean isEmpty() {
		return !hasChildren();
	}

	public void update(String tracePointId, boolean enabled) {

		DataBuilder tracePointController = getData(tracePointId);

		// An item created earlier is updated in place and reported with an event on that item
		// alone.
		if (tracePointController instanceof ControllableData) {
			ControllableData traceItem = (ControllableData) tracePointController;

			// We are updating a data that we already created.
			traceItem.setEnabled(enabled);

			DataChangedEvent event = new DataChangedEvent(traceItem);
			notifyListeners(event);
		} else {

			ControllableSingleConfigurableItemData traceItem = null;

			// Removing the id and adding the item happen under one lock, so a duplicate report for
			// the same id cannot add a second item.
			synchronized (tracePointsLock) {

				// If it was initiated by the UI, add a new Data element.
				if (requestedTracePoints.remove(tracePointId)) {

					String description = tracePointId;

					traceItem = createTraceItem(tracePointId, description);

					addData(traceItem);
				}
			}

			// Notify outside of the synchronized block.
			if (traceItem != null) {
				// Reported as a change to this node that adds one child.
				DataChangedEvent event = new DataChangedEvent(this, Collections.singleton((DataBuilder) traceItem), null);
				notifyListeners(event);
			}
		}
	}
}
