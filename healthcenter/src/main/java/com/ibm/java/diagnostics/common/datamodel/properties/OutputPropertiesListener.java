/*
 * Callback interface through which listeners receive each OutputPropertiesChangedEvent.
 */
package com.ibm.java.diagnostics.common.datamodel.properties;

public interface OutputPropertiesListener {

	public void outputPropertiesChanged(OutputPropertiesChangedEvent event);
}
