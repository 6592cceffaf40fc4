package com.ibm.java.diagnostics.healthcenter.api.vmcontrol;

public interface VMControl {

	public void setProfilingDataCollectionEnabled(boolean value);
}
