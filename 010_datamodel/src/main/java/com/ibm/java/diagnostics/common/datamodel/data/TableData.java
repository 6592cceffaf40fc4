package com.ibm.java.diagnostics.common.datamodel.data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.healthcenter.locking.LockingTableRow;

public interface TableData extends Data {

	public LockingTableRow[] getContents();

	public String[] getColumnTitles();

	public boolean contains(String rowHeader);

	public TableDataRow get(String rowHeader);

	public int size();

	public XDataAxis getXAxis();
}
