/*
 * Holds one ProfilingTableRow per method, keyed by the method id as a decimal string, under eight
 * localized column titles. Single lookups go through getRow. getContents takes a snapshot of all
 * rows under a lock, for scans such as the fallback in MethodProfilingUtilities.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

/**
 * Table of profiling rows, keyed by method ID.
 * 
 * @see ProfilingTableRow
 */
public class ProfilingTableDataImpl extends TableDataImpl implements ProfilingTable {

	/**
	 * Column labels and tooltips come from the postprocessor message bundle and are resolved once,
	 * when the class loads.
	 */
	public final static String COUNT_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.samples");
	/**
	 * Cell positions within a row, from 0 for the id up to 9 for JIT hotness.
	 */
	public final static int ID_COLUMN = 0;
	public final static int NAME_COLUMN = 1;
	public final static int COUNT_COLUMN = 2;
	public final static int PERCENT_COLUMN = 3;
	public final static int PERCENT_NORMALISATION_COLUMN = 4;
	public final static int PERCENT_CUMULATIVE_COLUMN = 5;
	public final static int CUMULATIVE_COUNT_COLUMN = 6;
	public final static int PERCENT_CUMULATIVE_NORMALISATION_COLUMN = 7;
	
	public final static int JIT_COUNT_COLUMN = 8;
	public final static String JIT_COUNT_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.jit.count.label");
	
	public final static String JIT_COUNT_TOOLTIP = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.jit.count.tooltip"); //$NON-NLS-1$
	public final static int JIT_HOTNESS_COLUMN = 9;
	
	public final static String JIT_HOTNESS_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.jit.hotness.label");
	
	public final static String JIT_HOTNESS_TOOLTIP = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.jit.hotness.tooltip"); //$NON-NLS-1$

	public final static String TOTAL_COUNT_TOOLTIP = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.sample.count.tooltip"); //$NON-NLS-1$

	public final static String PERCENTAGE_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.percentage");
	
	public final static String PERCENTAGE_GRAPH_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.percentage.graph");
	
	public final static String PERCENTAGE_TOOLTIP = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.sample.percentage.tooltip"); //$NON-NLS-1$
	
	public final static String METHOD_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.method");
	
	public final static String METHOD_TOOLTIP = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.method.name.tooltip"); //$NON-NLS-1$

	public final static String CUMULATIVE_PERCENTAGE_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.cumulative.percentage");
	
	public final static String CUMULATIVE_GRAPH_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.cumulative.graph");
	
	public final static String CUMULATIVE_PERCENTAGE_TOOLTIP = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("ProfilingTableDataImpl.cumulative.percentage.tooltip"); //$NON-NLS-1$

	public final static String CUMULATIVE_COUNT_LABEL = com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.cumulative.samples");
	
	/**
	 * Passed to TableDataImpl as the fixed titles in this order: count, percentage and its graph,
	 * cumulative percentage and its graph, JIT count, JIT hotness, then method.
	 */
	private static final String[] COLUMN_TITLES = new String[] {COUNT_LABEL, PERCENTAGE_LABEL, PERCENTAGE_GRAPH_LABEL, CUMULATIVE_PERCENTAGE_LABEL, CUMULATIVE_GRAPH_LABEL,
		JIT_COUNT_LABEL, JIT_HOTNESS_LABEL, METHOD_LABEL };
	
	private static final Logger TRACE = LogFactory.getTrace(ProfilingTableDataImpl.class);	
	
	/**
	 * Every table shares the same static column titles; only the label differs.
	 */
	public ProfilingTableDataImpl(String label) {
		super(label, COLUMN_TITLES);
	}
	
	public ProfilingTableRow getRow(long methodId) {
		// Keys are decimal, so method id 255 is looked up as "255".
		String method = String.valueOf(methodId);
		TableDataRow row = get(method);
		
		// A missing key also fails this test, so an absent row logs the message with "null" and
		// returns null.
		if (row instanceof ProfilingTableRow) {
			return (ProfilingTableRow) row;
		}
		
		TRACE.fine(new StringBuilder().append("Unexpected row class: ").append(row).toString());
		return null;
	}
	
	/**
	 * Narrows the parameter type, so only ProfilingTableDataRowImpl rows enter the table through
	 * this class.
	 */
	public void addRow(String methodID, ProfilingTableDataRowImpl row) {
		super.addRow(methodID, row);
	}	
	
	public ProfilingTableRow[] getContents() {
		
		// The zero-length array only fixes the element type: toArray allocates an array sized to
		// the values, and an empty table yields an empty array.
		ProfilingTableRow[] row_array = new ProfilingTableRow[0];
		
		// Locking keyedData stops other code that synchronizes on it from changing the map while
		// the values are copied. A stored value that is not a ProfilingTableRow would throw
		// ArrayStoreException here.
		synchronized (keyedData) {
			row_array = keyedData.values().toArray(row_array);			
		}				
				
		return row_array;
		
	}
	
	public static String[] getFixedColumnTitles() {
		// Returns a copy, so callers cannot alter the shared static titles.
		String[] titles = new String[COLUMN_TITLES.length];
		System.arraycopy(COLUMN_TITLES, 0, titles, 0, COLUMN_TITLES.length);
		
		return titles;
		
	}
}
