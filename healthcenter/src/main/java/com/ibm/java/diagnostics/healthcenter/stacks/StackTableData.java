/*
 * Holds the call-site table for one trigger, keyed by call site, with column titles taken from
 * StackTableRow and localised labels and tooltips for those columns.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

public class StackTableData extends TableDataImpl {
	
	
	public static final String COUNT_LABEL = Messages.getString("StackTableData.samples"); //$NON-NLS-1$
	public static final String TOTAL_COUNT_TOOLTIP = Messages.getString("StackTableData.sample.count.tooltip");  //$NON-NLS-1$
	public static final String PERCENTAGE_LABEL = Messages.getString("StackTableData.percentage"); //$NON-NLS-1$
	public static final String PERCENTAGE_GRAPH_LABEL = Messages.getString("StackTableData.percentage.graph"); //$NON-NLS-1$
	public static final String PERCENTAGE_TOOLTIP = Messages.getString("StackTableData.sample.percentage.tooltip"); //$NON-NLS-1$
	public static final String CALL_SITE_LABEL = Messages.getString("StackTableData.call.site"); //$NON-NLS-1$
	public static final String CALL_SITE_TOOLTIP = Messages.getString("StackTableData.call.site.tooltip"); //$NON-NLS-1$
	
	private static final Logger TRACE = LogFactory.getTrace(StackTableData.class);
	
	public StackTableData(String label)
	{
		super(label, StackTableRow.COLUMN_TITLES);
	}
	
	public void addRow(StackTableRow row)
	{
		super.addRow(row.getCallSite(), row);
	}
	
	/**
	 * Returns null, and traces the value, when the call site has no row or its row is not a
	 * StackTableRow; a missing call site shows in the trace as null.
	 */
	public StackTableRow getRow(String callSite){
		TableDataRow row = get(callSite);
		if(row instanceof StackTableRow){
			return (StackTableRow) row;
		}else{
			
			TRACE.fine("Unexpected row class: "+row); //$NON-NLS-1$
			return null;
		}
	}
	
	/**
	 * Copies the rows out while holding the lock on keyedData, so the caller gets an array it can
	 * iterate without that lock. Passing a zero-length StackTableRow array makes toArray allocate
	 * one of the right size and type.
	 */
	@Override
	public StackTableRow[] getContents(){
		StackTableRow[] row_array = new StackTableRow[0];
		synchronized (keyedData) {
			row_array = keyedData.values().toArray(row_array);
		}	
		return row_array;
	}

}
