package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceTableDataImpl;

/**
 * The method trace summary table sorts its time columns by the times' values, not their text, on
 * rows as the method trace post-processor writes them (name, count, max, min, mean, total); the
 * method selector lists nothing, rather than failing, while the data holds no method trace yet.
 */
class MethodTraceTimeComparatorTest {

	@Test
	void summaryRowsSortByTotalTime() {
		TableDataImpl summary = new TableDataImpl("summary", new String[] { "name", "count", "max", "min", "mean", "total" });
		summary.addRow(new Object[] { "a()", 3, "90.0 ms", "10.0 ms", "50.0 ms", "150 ms" });
		summary.addRow(new Object[] { "b()", 1, "9.5 ms", "9.5 ms", "9.5 ms", "9.5 ms" });
		summary.addRow(new Object[] { "c()", 2, "20.0 ms", "1.0 ms", "10.5 ms", "21.0 ms" });

		TableDataRow[] rows = summary.getContents();
		Arrays.sort(rows, new MethodTraceTimeComparator(MethodTraceTableDataImpl.TOTAL_COLUMN));

		// Sorted as text, the totals order "150 ms", "21.0 ms", "9.5 ms" (a, c, b); by value, 9.5,
		// 21.0 and 150 give b, c, a.
		assertEquals(Arrays.asList("b()", "c()", "a()"),
				Arrays.asList(rows[0].getRowData()[0], rows[1].getRowData()[0], rows[2].getRowData()[0]));
	}

	@Test
	void selectorListsNothingBeforeMethodTraceData() {
		// JVM data with no method trace data at all must give an empty list, not an exception.
		assertTrue(new MethodTraceTreeSelectorView().updateDataList(new JVMDataImpl("jvm")).isEmpty());
	}
}
