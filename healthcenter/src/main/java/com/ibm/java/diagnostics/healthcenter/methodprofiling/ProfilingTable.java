package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.TableData;

/**
 * The table of sampled methods.
 */
public interface ProfilingTable extends TableData {

	/**
	 * Each call returns a new array, so changing it leaves the table intact.
	 */
	public ProfilingTableRow[] getContents();
}
