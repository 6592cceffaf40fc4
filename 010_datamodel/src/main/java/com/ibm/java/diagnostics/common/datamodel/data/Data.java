package com.ibm.java.diagnostics.common.datamodel.data;
import org.eclipse.jface.viewers.TreeNode;

public interface Data {

	public String getLabel();

	public String getID();

	public DataBuilder getData(String nodeId);

	public DataBuilder getTopLevelData(String nodeId);

	public DataBuilder[] getChildren();

	public boolean isEnabled();

	public boolean isEmpty();

	public Status getStatus();

	public boolean hasChildren();

	public DataBuilder findRootData();

	public void addDataListener(DataListener listener);

	public TreeNode getTreeNode();

	public long getCreationTime();
}
