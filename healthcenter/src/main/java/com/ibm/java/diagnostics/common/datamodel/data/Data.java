/*
 * Read view of a node in a data tree; its children, ID lookups and root all come back as
 * DataBuilder. Extending Comparable obliges every implementation to define an ordering over Data.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface Data extends Comparable<Data> {

	public String getLabel();

	public String getID();

	public Status getStatus();

	public DataBuilder[] getChildren();

	public DataBuilder getData(String nodeId);

	public DataBuilder getTopLevelData(String nodeId);

	public boolean hasChildren();

	public DataBuilder findRootData();

	public boolean isEmpty();

	public void addDataListener(DataListener listener);

	public boolean isEnabled();
}
