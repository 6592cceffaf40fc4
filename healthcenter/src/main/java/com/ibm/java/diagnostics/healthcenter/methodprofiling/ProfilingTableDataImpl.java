package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages;

import java.util.logging.Logger;

/**
 * 
 * This class contains a list of rows that represent JVM method counts with respect to elapsed time.
 * 
 * @see ProfilingTableRow
 * 
 */
public class ProfilingTableDataImpl extends TableDataImpl implements ProfilingTable{
	public static final String COUNT_LABEL=Messages.getString("PercentProfilingDataPostProcessor.samples"); //$NON-NLS-1$
	public static final int ID_COLUMN = 0;
	public static final int NAME_COLUMN = 1;
	public static final int COUNT_COLUMN = 2;
	public static final int PERCENT_COLUMN = 3;
	public static final int PERCENT_NORMALISATION_COLUMN = 4;
	public static final int PERCENT_CUMULATIVE_COLUMN = 5;
	public static final int CUMULATIVE_COUNT_COLUMN = 6;
	public static final int PERCENT_CUMULATIVE_NORMALISATION_COLUMN = 7;
	public static final int JIT_COUNT_COLUMN = 8;
	public static final String JIT_COUNT_LABEL=Messages.getString("ProfilingTableDataImpl.jit.count.label");										 //$NON-NLS-1$
	public static final String JIT_COUNT_TOOLTIP=Messages.getString("ProfilingTableDataImpl.jit.count.tooltip"); //$NON-NLS-1$
	public static final int JIT_HOTNESS_COLUMN = 9;
	public static final String JIT_HOTNESS_LABEL = Messages.getString("ProfilingTableDataImpl.jit.hotness.label");										 //$NON-NLS-1$
	public static final String JIT_HOTNESS_TOOLTIP=Messages.getString("ProfilingTableDataImpl.jit.hotness.tooltip"); //$NON-NLS-1$	
 

	public static final String TOTAL_COUNT_TOOLTIP=Messages.getString("ProfilingTableDataImpl.sample.count.tooltip"); //$NON-NLS-1$

	public static final String PERCENTAGE_LABEL=Messages.getString("PercentProfilingDataPostProcessor.percentage"); //$NON-NLS-1$
	public static final String PERCENTAGE_GRAPH_LABEL=Messages.getString("PercentProfilingDataPostProcessor.percentage.graph"); //$NON-NLS-1$
	public static final String PERCENTAGE_TOOLTIP=Messages.getString("ProfilingTableDataImpl.sample.percentage.tooltip");                 //$NON-NLS-1$
	public static final String METHOD_LABEL=Messages.getString("PercentProfilingDataPostProcessor.method");  //$NON-NLS-1$
	public static final String METHOD_TOOLTIP=Messages.getString("ProfilingTableDataImpl.method.name.tooltip");               //$NON-NLS-1$
	
	public static final String CUMULATIVE_PERCENTAGE_LABEL=Messages.getString("PercentProfilingDataPostProcessor.cumulative.percentage"); //$NON-NLS-1$
	public static final String CUMULATIVE_GRAPH_LABEL=Messages.getString("PercentProfilingDataPostProcessor.cumulative.graph"); //$NON-NLS-1$
	public static final String CUMULATIVE_PERCENTAGE_TOOLTIP=Messages.getString("ProfilingTableDataImpl.cumulative.percentage.tooltip");       //$NON-NLS-1$
	public static final String CUMULATIVE_COUNT_LABEL=Messages.getString("PercentProfilingDataPostProcessor.cumulative.samples"); //$NON-NLS-1$
	
	/**
	 * These titles are in a different order from the column index constants and omit id,
	 * normalisation and cumulative count.
	 */
	private final static String[] COLUMN_TITLES = new String[] {
		COUNT_LABEL,
		PERCENTAGE_LABEL,
		PERCENTAGE_GRAPH_LABEL,
		CUMULATIVE_PERCENTAGE_LABEL,
		CUMULATIVE_GRAPH_LABEL,
		JIT_COUNT_LABEL,
		JIT_HOTNESS_LABEL, 
		METHOD_LABEL
	};

	private static final Logger TRACE = LogFactory.getTrace(ProfilingTableDataImpl.class);

	public ProfilingTableDataImpl(String label) {
		super(label,COLUMN_TITLES);
	}
	
	/**
	 * Get the row for a particular method.
	 * @param methodID The ID of the method to get the data for
	 * @return the row of data
	 */
	public ProfilingTableRow getRow(long methodID){
		// Convert methodID to string prior doing the lookup.
		String value = String.valueOf(methodID);
		TableDataRow row=get(value); 
		// A missing row fails the instanceof check too, so it is traced as unexpected and null is
		// returned.
		if(row instanceof ProfilingTableRow){
			return (ProfilingTableRow) row;
		}else{
			TRACE.fine("Unexpected row class: "+row); //$NON-NLS-1$
		}
		
		return null;
	}

	/**
	 * Adds the specified row into the table.
	 * @param methodID The key used to identify the row within the table.
	 * @param row The row to be added.
	 */
	public void addRow(String methodID, ProfilingTableDataRowImpl row) {
		super.addRow(methodID, row);
	}
	
	/**
	 * Obtains the contents of the method distribution table as an array of rows.
	 * 
	 * @return an array of method table rows.
	 */
	@Override
	public ProfilingTableRow[] getContents(){
		// A zero-length typed array makes toArray return a ProfilingTableRow array, so the cast
		// holds as long as every value is a ProfilingTableRow.
		ProfilingTableRow[] row_array = new ProfilingTableRow[0];
		// We need to synchronize on keyedData, since the key data is modified inside super.addRow.
		synchronized (this.keyedData) {
			row_array = this.keyedData.values().toArray(row_array);
		}
		return row_array;
	}
	
	/**
	 * @return An array of the column titles within this table.
	 */
	public static String[] getFixedColumnTitles() {
		String[] columnTitles = new String[COLUMN_TITLES.length];
		// Callers get a copy so they cannot change the shared titles.
		System.arraycopy(COLUMN_TITLES, 0, columnTitles, 0, COLUMN_TITLES.length);
		return columnTitles;
	}

}
