/*
 * Callback type: implementations receive each DataChangedEvent through dataChanged.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface DataListener {

	public void dataChanged(DataChangedEvent event);
}
