package com.ibm.java.diagnostics.common.datamodel.properties;
import com.ibm.java.diagnostics.common.datamodel.data.Data;

public interface OutputPropertiesListener {

	public Data getRootData(String methodId);

	public void outputPropertiesChanged(OutputPropertiesChangedEvent event);
}
