/*
 * Tests the pmi_data query on heaps built with WasHeap. The registry class's static moduleRoot
 * item holds child module items, and each child wraps a module whose dataTable tree map holds data
 * objects that point at statistics. One test checks that a known module kind is titled by its name
 * and that its statistic prints as count, name and start time. The other checks that a module kind
 * the query does not list is titled by its class name.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Performance monitoring (PMI) data: the registry's modules and their statistics. */
class PmiTest {
	/** A tree map as older class libraries hold it: a root node with its values in an array. */
	static long treeMap(WasHeap h, long... values) {
		// The nested obj calls build from the inside out: first the array, then the node that
		// points at it, then the map. With no values the array is empty, which the second test
		// uses for a module with no data.
		return h.obj("java.util.TreeMap", "root", h.obj("java.util.TreeMap$Node", "values", h.array("java.lang.Object[]", values)));
	}

	@Test
	void modulesAndStatistics() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The expected start time text depends on the default zone, so the zone is pinned to UTC.
		// The finally block restores it because the default is shared by the whole process and
		// other tests would see it.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			WasHeap h = new WasHeap(new Date());
			h.cls("com.ibm.ws.pmi.server.ModuleItem", "java.lang.Object", "instance", "children");
			h.cls("com.ibm.ws.pmi.stat.StatisticImpl", "java.lang.Object", "long count", "dataInfo", "long startTime", "long lastSampleTime");
			long info = h.obj("com.ibm.websphere.pmi.PmiDataInfo", "name", "CreateCount", "comment", "created", "unit", "unit.none");
			long stat = h.obj("com.ibm.ws.pmi.stat.StatisticImpl", "count", 5L, "dataInfo", info, "startTime", 1_700_000_000_000L);
			long data = h.obj("com.ibm.ws.pmi.server.data.SpdDataImpl", "stat", stat);
			long module = h.obj("com.ibm.ws.pmi.server.modules.SystemModule", "name", "systemModule", "dataTable", treeMap(h, data));
			long item = h.obj("com.ibm.ws.pmi.server.ModuleItem", "instance", module);
			h.clsWithStatics("com.ibm.ws.pmi.server.PmiRegistry", "java.lang.Object", new Object[] { "moduleRoot",
					h.obj("com.ibm.ws.pmi.server.ModuleItem", "children", treeMap(h, item)) });
			h.finish();
			String pmi = h.run("pmi_data");
			// The expected line is made from the count 5, the data name CreateCount and the
			// startTime of 1_700_000_000_000 ms, formatted in UTC.
			assertTrue(pmi.contains("== systemModule") && pmi.contains("5 CreateCount @Tue Nov 14 22:13:20.0 2023"), pmi);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void moduleOfAnUnlistedTypeIsTitledByItsType() throws Exception {
		WasHeap h = new WasHeap(new Date());
		h.cls("com.ibm.ws.pmi.server.ModuleItem", "java.lang.Object", "instance", "children");
		long module = h.obj("com.ibm.ws.pmi.server.modules.ThreadPoolModule", "name", "threadPoolModule", "dataTable", treeMap(h));
		h.clsWithStatics("com.ibm.ws.pmi.server.PmiRegistry", "java.lang.Object", new Object[] { "moduleRoot",
				h.obj("com.ibm.ws.pmi.server.ModuleItem", "children", treeMap(h, h.obj("com.ibm.ws.pmi.server.ModuleItem", "instance", module))) });
		h.finish();
		String pmi = h.run("pmi_data");
		assertTrue(pmi.contains("== com.ibm.ws.pmi.server.modules.ThreadPoolModule"), pmi);
	}
}
