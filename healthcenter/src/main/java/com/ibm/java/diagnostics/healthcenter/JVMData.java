/*
 * A DataBuilder for one monitored JVM, with typed getters for its environment, GC and connection
 * data, and a lookup of further DataBuilders by node id string.
 */
package com.ibm.java.diagnostics.healthcenter;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.gc.GCData;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;

public interface JVMData extends DataBuilder {

	public void resetCacheValues();

	public DataBuilder getData(String nodeId);

	public EnvironmentData getEnvironmentData();

	public GCData getGCData();

	public ConnectionData getConnectionData();
}
