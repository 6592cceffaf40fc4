/*
 * Checks two behaviours of Y data axes made through YAxisImpl.createDataAxis on one shared
 * OutputPropertiesImpl. Clearing one axis's bounds leaves another axis's bounds in place, and
 * listeners notified after a unit switch read the new units.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MinimalDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.converters.HeapPercentConverter;

/**
 * Y axes of one view share their output properties, which keep each axis's bounds under its name.
 */
class YDataAxisImplTest {

	@Test
	void clearingOneAxisBoundsKeepsAnotherAxisBounds() {
		OutputPropertiesImpl properties = new OutputPropertiesImpl(null);
		YDataAxis heap = new YAxisImpl("Heap", GCAxes.BYTES).createDataAxis(properties, GCAxes.BYTES);
		YDataAxis pause = new YAxisImpl("Pause", "ms").createDataAxis(properties, "ms");
		// Heap bounds run from 100 to 900 and pause bounds from 5 to 50. All four are set before
		// any clear, so the pause bounds must survive the heap axis's clears.
		heap.setMinimumBound(new MinimalDataPointImpl(0, 100, null, heap));
		heap.setMaximumBound(new MinimalDataPointImpl(0, 900, null, heap));
		pause.setMinimumBound(new MinimalDataPointImpl(0, 5, null, pause));
		pause.setMaximumBound(new MinimalDataPointImpl(0, 50, null, pause));

		heap.clearMinimumBound();
		heap.clearMaximumBound();

		assertNull(heap.getMinimumBound());
		assertNull(heap.getMaximumBound());
		// Non-null pause bounds show that the clears touched only the heap axis's entries in the
		// shared properties.
		assertNotNull(pause.getMinimumBound());
		assertNotNull(pause.getMaximumBound());
	}

	@Test
	void switchingToNonlinearUnitsNotifiesOnlyAfterTheSwitch() throws Exception {
		OutputPropertiesImpl properties = new OutputPropertiesImpl(null);
		YAxisImpl axis = new YAxisImpl("Heap", GCAxes.BYTES);
		YDataAxis heap = axis.createDataAxis(properties, GCAxes.BYTES);
		// The percent converter gives the heap axis a second unit to switch to.
		UnitConverter percent = new HeapPercentConverter("Heap", null);
		heap.addUnitConverter(percent);
		heap.setMinimumBound(new MinimalDataPointImpl(0, 100, null, heap));
		List<String> unitsSeen = new ArrayList<String>();
		// The listener records heap.getUnits() on each notification, so the list shows what a
		// listener sees at that moment.
		OutputPropertiesListener listener = event -> unitsSeen.add(heap.getUnits());
		properties.addListener(listener);

		// as ChangeUnitsAction does
		axis.setUnits(percent.getDefinition().getUnitName());
		properties.notifyListeners(false);

		// Exactly one entry is expected. A notification fired during setUnits would add another
		// entry and fail this.
		assertEquals(List.of(percent.getDefinition().getUnitName()), unitsSeen);
		// Keeps the listener strongly reachable until here, so it cannot be collected before the
		// notification even if the properties hold it weakly.
		Reference.reachabilityFence(listener);
	}
}
